/*
 * Hosts the MIDlet and moves the display among loading, login, contact list, chat and info
 * screens. The constructor stores the MIDlet, startUp shows a loading screen, and initialize loads
 * settings and resources, then connects unless settings failed to load. All state is static and
 * shared, so the constructor must run before anything that uses midlet, and startUp must create
 * the loading screen before initialize writes status to it. Connection events arrive at
 * handleEvent, which switches screens, updates caches and plays alerts. Key presses toggle a
 * keypad lock and a silent mode that other handlers check.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The one instance is stored in self and registered as a listener on each connection built by
 * reconnect; every other member is static.
 */
public final class AppHost implements EventListener {
  /**
   * While true, events 0, 2, 8 and 1000 take their verification paths instead of the normal login
   * flow; a successful verification message clears it.
   */
  private static boolean externalVerify;

  public static void setVerifying(boolean v) {
    externalVerify = v;
  }

  private static AppHost self;
  private static String version;
  private static ChatConnection connection;
  private static ChatScreen chatScreen;
  private static LoadingScreen loadingScreen;
  private static ContactListScreen contactsScreen;
  private static MIDlet midlet;
  private static AccountForm2 loginScreen;

  /**
   * True while a login or registration form is showing; event 0 then skips the automatic login,
   * event 1 leaves the form on screen, and event 1000 does not reopen it.
   */
  private static boolean loginPending;
  /**
   * Set first thing in shutdown so suspend stops recording pauses and event 1 stops putting up the
   * loading screen.
   */
  private static boolean shuttingDown;
  /**
   * Set by suspend; the next startUp only clears it, and incoming messages call resumeRequest
   * while it is set.
   */
  private static boolean paused;
  /**
   * True when Settings.load reports failure. closeScreen also sets it after showing the contact
   * list, so the welcome dialog appears at most once.
   */
  private static boolean offline;
  private static boolean silentMode;
  private static boolean keypadLocked;
  /**
   * A value of 1 at the next key press resets the contact list status to 0; every key press then
   * sets it back to 0.
   */
  private static int lastKey;

  public AppHost(MIDlet midlet) {
    self = this;
    AppHost.midlet = midlet;
  }

  /**
   * Throwing MIDletStateChangeException tells the MIDP runtime that the MIDlet declines a
   * conditional destroy request.
   */
  public static void requestDestroy(boolean unconditional) throws MIDletStateChangeException {
    if (unconditional) {
      shutdown();
    } else {
      throw new MIDletStateChangeException();
    }
  }

  public static void suspend() {
    if (connection == null) return; // paused during the splash: nothing to suspend yet
    // During shutdown no pause is recorded, so connection timeouts keep running.
    if (!shuttingDown) {
      paused = true;
      connection.timeoutSuspended = true;
    }
  }

  /**
   * Has two paths: resuming from a pause only clears the pause flags, while the first start shows
   * the splash. Later calls that are not resumes do nothing, because version is already set.
   */
  public static void startUp() {
    if (paused) {
      paused = false;
      connection.timeoutSuspended = false;
    } else {
      // A non-null version marks that device setup, images and the splash are already done.
      if (version == null) {
        version = midlet.getAppProperty("MIDlet-Version");
        Device.init();
        Patterns.loadImages();
        loadingScreen = new LoadingScreen(true);
        getDisplay().setCurrent(loadingScreen);
      }
    }
  }

  // connection type 1 uses HTTP, anything else a direct socket
  private static void reconnect(int connectionType, String userName) {
    // The login form is detached before the old connection is dropped and is added to the new one
    // below, so it listens to only one connection.
    if (connection != null) {
      if (loginScreen != null) {
        connection.removeListener(loginScreen);
      }

      connection.disconnect();
      connection = null;
    }

    switch (connectionType) {
      case 1:
        connection = new HttpSender("im.example", 80, version,
            midlet.getAppProperty("Kulemba-Client-Id"));
        break;
      case 0:
      default:
        connection = new SocketConnectionThread("im.example", 143, version,
            midlet.getAppProperty("Kulemba-Client-Id"));
    }

    // The new connection gets the user name and the host as a listener before anyone calls
    // connect.
    connection.setUsername(userName);
    connection.addListener(self);
    if (loginScreen != null) {
      connection.addListener(loginScreen);
    }
  }

  /**
   * Uses the same numbering as reconnect: 1 for HttpSender, 0 for any other connection, including
   * none.
   */
  public static int getConnectionType() {
    return connection instanceof HttpSender ? 1 : 0;
  }

  public static void initialize() {
    // Settings load first because reconnect needs the stored transport and user name. A status
    // line is shown before each loading step.
    loadingScreen.setStatus(Localization.getString(23));
    offline = !Settings.load();
    reconnect(Settings.getConnectionType(), Settings.getUserName());
    loadingScreen.setStatus(Localization.getString(26));
    SettingsStore.load();
    loadingScreen.setStatus(Localization.getString(25));
    Icons.loadIcons();
    loadingScreen.setStatus(Localization.getString(27));
    SoundPlayer.loadSounds();
    loadingScreen.setStatus(Localization.getString(24));
    Emoticons.loadEmoticons();
    loadingScreen.setStatus(Localization.getString(28));
    Cloner.loadHistory();
    Cloner.loadGroupHistory();
    loginPending = false;
    if (offline) {
      getDisplay().setCurrent(new AboutScreen());
    } else {
      // An empty stored user name is replaced on the connection only, not in Settings, by a fixed
      // placeholder.
      if (Settings.getUserName().length() == 0) {
        connection.setUsername("998");
      }

      loadingScreen.setStatus(Localization.getString(21));
      connection.connect();
    }

    TimeFormat.currentTimeSeconds();
  }

  public static void shutdown() {
    // The flag is set before saving so that events arriving during teardown see it.
    shuttingDown = true;
    SettingsStore.save();
    Cloner.saveHistory();
    Cloner.saveGroupHistory();
    getDisplay().setCurrent(new LoadingScreen(false));
    if (contactsScreen != null) {
      // Contacts and groups are written only when the offline storage setting is 1.
      if (SettingsStore.getOfflineStorage() == 1) {
        Cloner.saveUsers(contactsScreen.getContacts());
        Cloner.saveGroups(contactsScreen.getGroups());
      }

      contactsScreen.onHide();
      contactsScreen = null;
    }

    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
    // notifyDestroyed comes last, after the state is saved and the connection is closed.
    midlet.notifyDestroyed();

  }

  public static ChatConnection getConnection() {
    return connection;
  }

  public static Display getDisplay() {
    return Display.getDisplay(midlet);
  }

  public static MIDlet getMidlet() {
    return midlet;
  }

  public static ContactListScreen getContactsScreen() {
    return contactsScreen;
  }

  public static String getVersion() {
    return version;
  }

  private static boolean isActiveChat(String uid) {
    // Returns false when no chat is open.
    return chatScreen == null ? false : chatScreen.isChatWith(uid);
  }

  public static void openChat(Contact2 contact) {
    // A new chat screen replaces any earlier one, and isActiveChat then matches only this contact.
    chatScreen = new ChatScreen(contact, SettingsStore.getChatMode());
    getDisplay().setCurrent(chatScreen);
  }

  public static void showLoginDefault() {
    showLogin(AccountForm2.MODE_VIEW);
  }

  /**
   * With no stored user name, a preset name from an application property is used if one is
   * present. A user name without a password forces register mode. The form is built only when none
   * exists, so accountMode has no effect on a form that is reused.
   */
  public static void showLogin(int accountMode) {
    if (Settings.getUserName().length() == 0) {
      String preload = midlet.getAppProperty("Kulemba-Msisdn");
      if (preload != null) {
        Settings.setUserName(preload);
      }
    } else if (Settings.getPassword() == null || Settings.getPassword().length() == 0) {
      accountMode = AccountForm2.MODE_REGISTER;
    }

    if (loginScreen == null) {
      loginScreen = new AccountForm2(accountMode);
    }

    getDisplay().setCurrent(loginScreen);
    loginPending = true;
    if (loadingScreen != null) {
      // Dropping the loading screen makes the next connection event build a fresh one.
      loadingScreen = null;
    }

  }

  /**
   * Needs a live connection. The contact list stops listening and is dropped, so closeScreen later
   * builds a new one.
   */
  public static void detachContacts() {
    connection.removeListener(contactsScreen);
    connection.reset();
    contactsScreen = null;
  }

  /**
   * First forgets the closed chat or login form, then picks one of three outcomes. It reconnects
   * and shows loading when the connection is not set to connect; otherwise it returns to the open
   * chat, or else to the contact list.
   */
  public static void closeScreen(Displayable d) {
    if (d instanceof ChatScreen) {
      chatScreen = null;
    } else if (d instanceof AccountForm2) {
      loginScreen = null;
      loginPending = false;
    }

    if (!connection.shouldConnect) {
      // A stored type of -1 means no transport has been settled. If the current connection is HTTP
      // (1), it is rebuilt as a socket (0) before connecting.
      if (Settings.getConnectionType() == -1 && getConnectionType() != 0) {
        reconnect(0, Settings.getUserName());
      } else {
        connection.setUsername(Settings.getUserName());
      }

      // A connection without a serverId logs in with the placeholder user name.
      if (connection.serverId == null) {
        connection.setUsername("998");
      }

      connection.connect();
      if (loadingScreen == null) {
        loadingScreen = new LoadingScreen(false);
      }

      getDisplay().setCurrent(loadingScreen);
      loadingScreen.setStatus(Localization.getString(22));
    } else if (chatScreen != null) {
      getDisplay().setCurrent(chatScreen);
    } else {
      if (contactsScreen == null) {
        contactsScreen = new ContactListScreen(SettingsStore.getContactListMode());
      }

      getDisplay().setCurrent(contactsScreen);
      if (!offline && Settings.getGender() == 0) {
        Navigator.showDialog(new WelcomeScreen(contactsScreen), Localization.getString(179),
            Localization.getString(185));
      }

      offline = true;
    }

    TimeFormat.currentTimeSeconds();
  }

  /**
   * Returns true when the key was consumed here, so the caller should ignore it. Star always
   * toggles the lock. While the lock is on, every other key is consumed and shows a locked notice.
   * Pound toggles silent mode.
   */
  public static boolean handleKeyPress(int keyCode) {
    if (contactsScreen != null && lastKey == 1) {
      contactsScreen.setStatus(0);
    }

    TimeFormat.currentTimeSeconds();
    lastKey = 0;
    if (keyCode == Canvas.KEY_STAR) {
      keypadLocked = !keypadLocked;
      if (isKeypadLocked()) {
        Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getString(10)),
            Localization.getString(176), Localization.getString(186));
      } else {
        Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getString(11)),
            Localization.getString(176), Localization.getString(186));
      }

      return true;
    } else if (isKeypadLocked()) {
      Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getString(9)),
          Localization.getString(176), Localization.getString(186));
      return true;
    } else {
      if (keyCode == Canvas.KEY_POUND) {
        silentMode = !silentMode;
        if (isSilentMode()) {
          Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getString(17)),
              Localization.getString(176), Localization.getString(186));
        } else {
          Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getString(18)),
              Localization.getString(176), Localization.getString(186));
        }

        return true;
      }

      return false;
    }
  }

  public static boolean isKeypadLocked() {
    return keypadLocked;
  }

  public static boolean isSilentMode() {
    return silentMode;
  }

  /**
   * Unlike showLogin, this always builds a new form in register mode.
   */
  private static void showRegistration() {
    loginScreen = new AccountForm2(AccountForm2.MODE_REGISTER);
    getDisplay().setCurrent(loginScreen);
    loginPending = true;
    if (loadingScreen != null) {
      loadingScreen = null;
    }

  }

  private static void alertNewMessage() {
    // Vibration for 1000 ms does not depend on silent mode.
    if (SettingsStore.isVibrateEnabled()) {
      getDisplay().vibrate(1000);
    }

    // The stored sound setting is 1-based and 0 means none. For example, a setting of 3 plays
    // sound 2.
    if (!isSilentMode() && SettingsStore.getMessageSound() > 0) {
      SoundPlayer.play(SettingsStore.getMessageSound() - 1);
    }

  }

  /**
   * Each case handles one connection event kind, cast from a payload whose type depends on the
   * kind. Unlisted kinds are ignored.
   */
  public final void handleEvent(Event event) {
    switch (event.kind) {
      case 0:
        // The payload must be a numeric string, or a NumberFormatException escapes this method.
        Integer.parseInt((String) event.payload);
        // The first successful connection stores the transport that worked when none was settled.
        if (Settings.getConnectionType() == -1) {
          Settings.setConnectionType(getConnectionType());
        }

        if (externalVerify) {
          break;
        }

        if (loginPending) {
          if (loadingScreen != null) {
            loadingScreen.setStatus(Localization.getString(21));
          }

          return;
        }

        // A user who is not logged in is sent to registration instead of logging in.
        if (!Settings.isLoggedIn()) {
          showRegistration();
          return;
        }

        if (loadingScreen != null) {
          loadingScreen.setStatus(Localization.getString(21));
        }

        connection.login(Settings.getUserName(), Settings.getPassword());
        break;
      case 1:
        // The loading screen is shown again unless a login form is up or the app is shutting down.
        // The caches are reset in every case.
        if (!loginPending && !shuttingDown) {
          if (loadingScreen == null) {
            loadingScreen = new LoadingScreen(false);
          }

          loadingScreen.setStatus(Localization.getString(22));
          if (!loadingScreen.isShown()) {
            getDisplay().setCurrent(loadingScreen);
          }
        }

        Cloner.resetAll();
        break;
      case 2:
        // In verification mode, only the status is set and the registration state is reset.
        // Otherwise the user moves on to the contact list.
        if (externalVerify) {
          connection.setStatus(0, 0);
          Registration.reset();
        } else {
          if (loadingScreen != null) {
            closeScreen(loadingScreen);
          }

          if (contactsScreen == null) {
            contactsScreen =
                new ContactListScreen(SettingsStore.getContactListMode());
          } else {
            Buddy[] groups = contactsScreen.getGroups();

            // Each group is merged into the cache. Groups with status 0 ask for updates since the
            // last stored group time.
            for (int i = 0; i < groups.length; ++i) {
              Buddy group = (Buddy) Cloner.cacheGroup(groups[i]);
              if (group.statusCode == 0) {
                connection.updateGroup(group.jid, 0,
                    Cloner.getLastGroupTime(group.jid));
              }
            }
          }

          connection.setStatus(0, 0);
          // The screen is set after closeScreen, so the contact list ends up shown even if
          // closeScreen changed the display.
          getConnection().requestInfo(contactsScreen.ownContact.jid);
          getDisplay().setCurrent(contactsScreen);
        }
        break;
      case 3:
        Cloner.touchUsers();
        break;
      case 6: {
        Contact user = (Contact) event.payload;
        // The online sound plays only when the cached status was 1 and the new one is not. For
        // example, cached 1 and new 0 plays it, unless silent mode is on or no sound is set.
        if (user.statusCode != 1) {
          if (Cloner.getContact(user.jid)
              .statusCode == 1) {
            if (!isSilentMode() && SettingsStore.getOnlineSound() > 0) {
              SoundPlayer.play(SettingsStore.getOnlineSound() - 1);
            }
          }
        }

        Contact updatedItem = (Contact) Cloner.cacheUser(user);
        if (isActiveChat(updatedItem.jid)) {
          chatScreen.updateContact(updatedItem);
        }
        break;
      }
      case 8: {
        ContactInfo message = (ContactInfo) event.payload;
        String parsed1 = message.text.trim();
        // MAX_VALUE means the verification prefix was not checked. -1 means it was checked and not
        // found. Both let the text through as an ordinary message, while a match consumes it.
        int index = Integer.MAX_VALUE;
        boolean failed = false;
        String prefix;
        if (externalVerify && (index = parsed1.indexOf(prefix = "VERIFICATION_SUCESSFULL:")) >= 0) {
          Registration.pendingVerify = false;
          externalVerify = false;
          String cleanDataString = parsed1.substring(prefix.length());
          String cleanDataTrimmed = cleanDataString.trim();

          // payload after the prefix is "<numeric user id>|<token>"
          try {
            // For example, "42|abc" gives userId "42" and token "abc". A text with no "|" or a
            // non-numeric id throws, and an empty token is also treated as failure.
            Registration.userId = Long.parseLong(cleanDataTrimmed.substring(0,
                cleanDataTrimmed.trim().indexOf("|"))) + "";
            Registration.token = cleanDataTrimmed.trim().substring(
                cleanDataTrimmed.indexOf("|") + 1, cleanDataTrimmed.trim().length());
            if (Registration.token == null || Registration.token.length() == 0) {
              failed = true;
            }
          } catch (Exception ex) {
            failed = true;
          }

          if (!failed) {
            Settings.setUserName(Registration.userId);
            Settings.setPassword(Registration.token);
            Settings.setLoggedIn(true);
            Settings.save();
            getConnection().setUsername(Registration.userId);
            getConnection().reset();
          } else {
            Settings.setUserName(Registration.userId);
            Settings.save();
            getConnection().setUsername(Registration.userId);
            getConnection().reset();
            loginScreen = new AccountForm2(AccountForm2.MODE_REGISTER);
            getDisplay().setCurrent(loginScreen);
            loginPending = true;
          }
        }

        if (index == Integer.MAX_VALUE || index == -1) {
          // An empty sender marks a system notice, which is shown as a dialog instead of being
          // stored as chat.
          if (message.sender.equals("")) {
            Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getFormatted(19, new Object[]{message.text}), 0), Localization.getString(176), Localization.getString(186));
          } else {
            message.read = isActiveChat(message.sender);
            Cloner.addHistory(message);
            Contact user = (Contact) Cloner.getContact(message.sender);
            if (isActiveChat(message.sender)) {
              chatScreen.receiveMessage(message);
              if (user.markOnline() && contactsScreen.isContact(user)) {
                contactsScreen.updateItem(user, false);
              }
            } else {
              user.unreadCount++;
              user.markOnline();
              // For a message outside the open chat, the unread count always rises. The list entry
              // and the alert are updated only for listed contacts or three-digit numbers.
              if (contactsScreen.isContact(user) || user.isThreeDigitNumber) {
                contactsScreen.updateItem(user, true);
                alertNewMessage();
              }
            }
          }
        }

        // An incoming message while paused asks the platform to bring the MIDlet back to the
        // foreground.
        if (paused) {
          midlet.resumeRequest();
        }
        break;
      }
      case 12: {
        ContactInfo message = (ContactInfo) event.payload;
        // For group messages the recipient is the room. Inside the open room, only messages with a
        // sender trigger an alert.
        message.read = isActiveChat(message.recipient);
        Cloner.addGroupHistory(message);
        if (isActiveChat(message.recipient)) {
          chatScreen.receiveMessage(message);
          if (message.sender != null) {
            alertNewMessage();
          }
        } else {
          Contact2 room = Cloner.getContact(message.recipient);
          room.unreadCount++;
          contactsScreen.updateItem(room, true);
          alertNewMessage();
        }

        if (paused) {
          midlet.resumeRequest();
        }
        break;
      }
      case 23: {
        // data holds the room id, a status code, then optionally a member id and a role.
        String[] data = (String[]) event.payload;
        if (contactsScreen.hasItem(data[0])) {
          Buddy room = (Buddy) Cloner.getContact(data[0]);
          Contact member;
          // A third element that is present and non-empty describes a member: status 0 raises the
          // room's online count and anything else lowers it.
          if (data.length != 2 && !data[2].equals("")) {
            (member = new Contact(data[2])).statusCode = Integer.parseInt(data[1]);
            if (member.statusCode == 0) {
              ++room.onlineCount;
            } else {
              --room.onlineCount;
            }

            if (isActiveChat(room.jid)) {
              chatScreen.updateContact(member);
            }

            contactsScreen.refreshItem(room);
          } else {
            room.statusCode = Integer.parseInt(data[1]);
            // A room status of 0 resets the count to 1 and subscribes to the room.
            if (room.statusCode == 0) {
              room.onlineCount = 1;
              connection.subscribe(room.jid, 0);
            } else {
              --room.onlineCount;
            }

            if (data.length > 3) {
              room.role = Integer.parseInt(data[3]);
            }

            // Role 0 with status 1 shows a notice, removes the room from the list, resyncs groups
            // and drops the room from the cache.
            if (room.role == 0 && room.statusCode == 1) {
              Navigator.showDialog(new TimedAlertScreen(contactsScreen,
                  Localization.getFormatted(319, new Object[]{room.displayName}),
                  0), Localization.getString(176), Localization.getString(186));
              contactsScreen.syncGroup(room);
              connection.syncGroups(contactsScreen.getGroups());
              Cloner.removeContact(room.jid);
            } else {
              contactsScreen.refreshItem(room);
            }
          }
        }
        break;
      }
      case 1000:
        if (!externalVerify) {
          // Login is not reopened while verifying or while a form is already pending.
          if (loginPending || externalVerify) {
            return;
          }

          showLoginDefault();
        }
        break;
      case 1002:
        loginPending = false;
        if (contactsScreen != null) {
          getDisplay().setCurrent(new InfoScreen(2, (String) event.payload));
        } else {
          // While the transport is unsettled and the socket failed, HTTP is tried with serverId as
          // the user name, and no error screen is shown.
          if (Settings.getConnectionType() == -1 && getConnectionType() == 0) {
            reconnect(1, connection.serverId);
            connection.connect();
            return;
          }

          getDisplay().setCurrent(new InfoScreen(0, (String) event.payload));
        }
        break;
      case 1004:
        Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getString(6)), Localization.getString(176), Localization.getString(186));
        break;
      case 1005:
        Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getString(5)), Localization.getString(176), Localization.getString(186));
        break;
      case 1006: {
        // data[0] identifies a service and data[1] is inserted into that service's message.
        // Service names other than the five checked here show nothing.
        String[] data = (String[]) event.payload;
        String serviceId = data[0];
        if (Contact2.getServiceName(serviceId).equals("icq")) {
          Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getFormatted(14, new Object[] {data[1]})), Localization.getString(176), Localization.getString(186));
        } else if (Contact2.getServiceName(serviceId).equals("msn")) {
          Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getFormatted(15, new Object[] {data[1]})), Localization.getString(176), Localization.getString(186));
        } else if (Contact2.getServiceName(serviceId).equals("aim")) {
          Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getFormatted(12, new Object[] {data[1]})), Localization.getString(176), Localization.getString(186));
        } else if (Contact2.getServiceName(serviceId).equals("yahoo")) {
          Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getFormatted(16, new Object[] {data[1]})), Localization.getString(176), Localization.getString(186));
        } else if (Contact2.getServiceName(serviceId).equals("gtalk")) {
          Navigator.showDialog(new TimedAlertScreen(contactsScreen, Localization.getFormatted(13, new Object[] {data[1]})), Localization.getString(176), Localization.getString(186));
        }
        break;
      }
      case 1007:
        // Clears the pending login so that later connection events are handled normally again.
        loginPending = false;
        getDisplay().setCurrent(new InfoScreen(1, null));
    }

  }
}

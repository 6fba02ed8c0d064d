package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Base of both connections (socket and HTTP). It holds the link state, the listener list and the
 * protocol: one method per outgoing frame, and handleMessage, which turns each server frame into
 * an Event for the listeners.
 */
public abstract class ChatConnection extends Thread {
  /** Domain part of the host name; the host is "cm" + serverId + "." + server. */
  public String server;
  public int port;
  public String version, clientId;
  /** Last character of the user name, or null while no usable user name was given. */
  public String serverId;

  public volatile boolean running;
  /** The thread (re)connects while this is set. */
  public volatile boolean shouldConnect;
  /** Ends the current session's read loop. */
  public volatile boolean stopRequested;
  /** The greeting arrived; cleared at session end. */
  public volatile boolean online;
  /** Logged in (set before event 2 is dispatched); cleared at session end. */
  public volatile boolean authenticated;
  /** The MIDlet is paused: a missed deadline does not close the link. */
  public boolean timeoutSuspended;
  public String errorMessage;
  public int bytesSent, bytesReceived;

  protected InputStream input;
  protected OutputStream output;

  private Vector listeners = new Vector();

  public ChatConnection(String server, int port, String version, String clientId) {
    this.server = server;
    this.port = port;
    this.version = version;
    this.clientId = clientId;
  }

  public abstract boolean send(byte[] data, boolean force);

  /** Called by FlushTask. The socket connection pings here; the HTTP one posts its buffer. */
  public void checkTimeout() {
    flush();
  }

  public void flush() {}

  /** Ends the thread for good. */
  public void disconnect() {
    running = false;
    shouldConnect = false;
    stopRequested = true;
    closeInput();
  }

  public void connect() {
    shouldConnect = true;
    // A Thread can be started only once; calling this after run has ended makes start() throw
    // IllegalThreadStateException.
    if (!isAlive()) {
      start();
    }
  }

  /** Drops the current session; the thread then connects again, to the current serverId. */
  public void reset() {
    stopRequested = true;
    closeInput();
  }

  public void setUsername(String userName) {
    // For "user7" serverId is "7", so the host becomes "cm7." + server. A null or empty name gives
    // null.
    serverId = (userName == null || userName.length() == 0)
        ? null : userName.substring(userName.length() - 1);
  }

  /**
   * True if a new session will follow (the caller then waits for event 0). AccountForm2's only
   * call is followed, when online, by AppHost.detachContacts, whose reset() starts that session;
   * a second reset here could close the new link before its greeting, which ends in 1002.
   */
  public boolean reconnectAs(String userName) {
    setUsername(userName);
    return online;
  }

  private void closeInput() {
    try {
      // A null input before the first session throws NullPointerException here, which is swallowed
      // like any failure to close.
      input.close();
    } catch (Exception e) {
    }
  }

  public void addListener(EventListener l) {
    synchronized (listeners) {
      // Adding the same listener twice is ignored, so it never gets one event twice.
      if (!listeners.contains(l)) {
        listeners.addElement(l);
      }
    }
  }

  public void removeListener(EventListener l) {
    synchronized (listeners) {
      listeners.removeElement(l);
    }
  }

  /** Listeners may add or remove listeners while handling, so a snapshot is dispatched. */
  protected void dispatchEvent(Event e) {
    EventListener[] snapshot;
    synchronized (listeners) {
      snapshot = new EventListener[listeners.size()];
      listeners.copyInto(snapshot);
    }
    for (int i = 0; i < snapshot.length; i++) {
      try {
        snapshot[i].handleEvent(e);
      } catch (Exception ex) {
        // one failing listener must not keep the event from the others
      }
    }
  }

  protected static int countBytes(int n) {
    return n;
  }

  //-------------------------------------------------------------------------------
  // outgoing frames

  protected void startSession() {
    sendFrame('H', new Object[] {version, clientId});
  }

  public void login(String user, String pwd) {
    sendFrame('L', new Object[] {user, pwd});
  }

  public void register(String user, String pwd) {
    sendFrame('R', new Object[] {user, pwd});
  }

  public void setStatus(int presence, int mood) {
    sendFrame('S', new Object[] {String.valueOf(presence), String.valueOf(mood)});
  }

  /** 1 = invisible. */
  public void setInvisible(int on) {
    sendFrame('V', new Object[] {String.valueOf(on)});
  }

  /** Info about a user (5), a gateway account (17) or a room's members (15). */
  public void requestInfo(String id) {
    sendFrame('I', new Object[] {id});
  }

  public void requestContacts() {
    sendFrame('C', new Object[0]);
  }

  public void requestGroups() {
    sendFrame('G', new Object[0]);
  }

  public void updateContact(String jid, String name, String group) {
    sendFrame('U', new Object[] {jid, name, group});
  }

  public void saveContacts(Contact[] list) {
    for (int i = 0; i < list.length; i++) {
      updateContact(list[i].jid, list[i].displayName, list[i].group);
    }
  }

  public void subscribe(String jid, int mode) {
    sendFrame('B', new Object[] {jid, String.valueOf(mode)});
  }

  /** Mode 1 has the server invite an unregistered number with text. */
  public void subscribe(String jid, int mode, String text) {
    sendFrame('B', new Object[] {jid, String.valueOf(mode), text});
  }

  public void sendRequest(String jid, String reason, int level) {
    // Same 'B' frame as subscribe with text: the level goes in the mode position, then the reason.
    sendFrame('B', new Object[] {jid, String.valueOf(level), reason});
  }

  public void setAuthorized(String jid, int state) {
    sendFrame('A', new Object[] {jid, String.valueOf(state)});
  }

  public void removeContact(String jid) {
    sendFrame('D', new Object[] {jid});
  }

  public void sendMessage(String to, String text) {
    sendFrame('M', new Object[] {to, text});
  }

  /** A message with images, each sent Base64-encoded. */
  public void sendMessage(String to, String text, byte[][] imgs) {
    Vector list = new Vector();
    for (int i = 0; imgs != null && i < imgs.length; i++) {
      // A null imgs array sends an empty image list.
      list.addElement(encodeBase64(imgs[i]));
    }
    sendFrame('M', new Object[] {to, text, list});
  }

  /** state 0 joins (history newer than since follows), 1 leaves. */
  public void updateGroup(String room, int state, int since) {
    sendFrame('J', new Object[] {room, String.valueOf(state), String.valueOf(since)});
  }

  public void removeGroup(String room) {
    sendFrame('Q', new Object[] {room});
  }

  public void syncGroups(Buddy[] rooms) {
    Object[] pairs = new Object[rooms.length];
    for (int i = 0; i < rooms.length; i++) {
      Vector pair = new Vector();
      // Each room goes out as a two-item list [jid, name]. clean is applied here because sendFrame
      // passes Vectors through unchanged.
      pair.addElement(clean(rooms[i].jid));
      pair.addElement(clean(rooms[i].displayName));
      pairs[i] = pair;
    }
    sendFrame('K', pairs);
  }

  public void removeFromGroup(String room, String member) {
    sendFrame('X', new Object[] {room, member});
  }

  public void sendInvite(String[] targets, String room, String name) {
    Vector list = new Vector();
    for (int i = 0; i < targets.length; i++) {
      // Cleaned here for the same reason: the Vector reaches the frame as it is.
      list.addElement(clean(targets[i]));
    }
    sendFrame('N', new Object[] {room, name, list});
  }

  public void updateProfile(String nick, int birth, int gender, int privacy, String city) {
    sendFrame('P', new Object[] {nick, String.valueOf(birth), String.valueOf(gender),
        String.valueOf(privacy), city});
  }

  public void updateNick(String nick) {
    // A one-field 'P' frame; updateProfile sends the same type with five fields.
    sendFrame('P', new Object[] {nick});
  }

  /** An empty pwd deletes the account. */
  public void setNetworkAccount(String net, String user, String pwd) {
    sendFrame('W', new Object[] {net, user, pwd});
  }

  /** 0 logs on, 1 logs off. */
  public void setNetworkMode(String net, int mode) {
    sendFrame('O', new Object[] {net, String.valueOf(mode)});
  }

  /** Fetches the account (17) and logs the gateway off. */
  public void disconnect(String net) {
    // The account is requested before the gateway is logged off.
    requestInfo(net);
    setNetworkMode(net, 1);
  }

  /** Fields are Strings (null is sent as "") or Vectors of Strings/Vectors. */
  private boolean sendFrame(int type, Object[] fields) {
    TreeMessage m = new TreeMessage();
    m.type = type;
    for (int i = 0; i < fields.length; i++) {
      // Vector contents are not cleaned here, so callers clean them. Any field that is neither a
      // String nor a Vector throws ClassCastException.
      m.tree.addElement(fields[i] instanceof Vector ? fields[i] : clean((String) fields[i]));
    }
    return send(m.toBytes(), false);
  }

  /** Text may not hold the frame end (0) or the separators (2..9). */
  private static String clean(String s) {
    if (s == null) {
      return "";
    }
    char[] c = s.toCharArray();
    for (int i = 0; i < c.length; i++) {
      // Chars 1 and 10 and up pass unchanged, and the length never changes. "a\tb" (tab is 9)
      // becomes "a b".
      if (c[i] == 0 || (c[i] >= 2 && c[i] <= 9)) {
        c[i] = ' ';
      }
    }
    return new String(c);
  }

  //-------------------------------------------------------------------------------
  // incoming frames

  /** Turns a server frame into an Event: kind = type byte (2..23), 'H' = 0, 'E' [code] = 1000+code. */
  protected void handleMessage(TreeMessage m) {
    Vector t = m.tree;
    Event e = new Event(m.type);
    switch (m.type) {
      case 'H':
        // Set before dispatch, so listeners of event 0 already see the link as online.
        online = true;
        e.kind = 0;
        e.payload = text(t, 0);
        break;
      case 'E': {
        // An empty or non-numeric code makes parseInt throw NumberFormatException, and nothing is
        // dispatched.
        int code = Integer.parseInt(text(t, 0));
        // Code 2 becomes kind 1002.
        e.kind = 1000 + code;
        if (code == 1) {
          e.payload = text(t, 1);
        } else if (code == 6) {
          e.payload = new String[] {text(t, 1), text(t, 2)};
        }
        break;
      }
      case 2:
        authenticated = true;
        break;
      case 3: {
        // One contact per top-level field; each field is the list of that contact's values.
        Contact[] list = new Contact[t.size()];
        for (int i = 0; i < list.length; i++) {
          Vector v = list(t, i);
          Contact c = newContact(v, 0);
          c.displayName = opt(v, 1);
          c.group = opt(v, 2);
          c.subscription = num(v, 3);
          c.statusCode = num(v, 4);
          // An absent mood leaves the default 0.
          setMood(c, v, 5);
          list[i] = c;
        }
        e.payload = list;
        break;
      }
      case 4: {
        Contact c = newContact(t, 0);
        c.displayName = opt(t, 1);
        c.group = opt(t, 2);
        c.subscription = num(t, 3);
        e.payload = c;
        break;
      }
      case 5: {
        Contact c = newContact(t, 0);
        c.displayName = opt(t, 1);
        c.gender = opt(t, 2);
        c.error = opt(t, 3);
        e.payload = c;
        break;
      }
      case 6: {
        Contact c = newContact(t, 0);
        c.statusCode = num(t, 1);
        setMood(c, t, 2);
        e.payload = c;
        break;
      }
      case 7: {
        Contact c = newContact(t, 0);
        c.displayName = opt(t, 1);
        c.reason = opt(t, 2);
        // An absent level keeps the default 0.
        if (num(t, 3) >= 0) {
          c.authLevel = num(t, 3);
        }
        e.payload = c;
        break;
      }
      case 8:
        e.payload = newMessage(null, text(t, 0), t, 1);
        break;
      case 9: {
        Buddy[] rooms = new Buddy[t.size()];
        for (int i = 0; i < rooms.length; i++) {
          Vector v = list(t, i);
          rooms[i] = newRoom(v, 0);
          // An absent flag reads as -1, which also counts as autoJoin.
          rooms[i].autoJoin = num(v, 2) != 0;
        }
        e.payload = rooms;
        break;
      }
      case 10: {
        Buddy room = newRoom(t, 1);
        room.displayName = opt(t, 2);
        // The payload is a pair: the contact at 0, the room from 1 on.
        e.payload = new Contact2[] {newContact(t, 0), room};
        break;
      }
      case 11:
      case 13:
        e.payload = newRoom(t, 0);
        break;
      case 12: {
        String from = opt(t, 1);
        e.payload = newMessage(text(t, 0), from, t, 2);
        break;
      }
      case 14:
      case 16:
        // Dispatched with no payload.
        break;
      case 15: {
        // The payload is a Vector of the room id and a String[] of member ids. A single member may
        // come as a plain string, which list turns into one entry.
        Vector members = list(t, 1);
        String[] ids = new String[members.size()];
        for (int i = 0; i < ids.length; i++) {
          ids[i] = text(members, i);
        }
        Vector info = new Vector();
        info.addElement(text(t, 0));
        info.addElement(ids);
        e.payload = info;
        break;
      }
      case 17: {
        Vector account = new Vector();
        for (int i = 0; i < t.size(); i++) {
          account.addElement(text(t, i));
        }
        e.payload = account;
        break;
      }
      case 18: {
        Contact2 net = new Contact2(text(t, 0));
        net.statusCode = num(t, 1);
        e.payload = net;
        break;
      }
      case 20:
        e.payload = newContact(t, 0);
        break;
      case 21:
      case 22:
        e.payload = new Contact2[] {newContact(t, 0), newRoom(t, 1)};
        break;
      case 23: {
        String[] data = new String[t.size()];
        for (int i = 0; i < data.length; i++) {
          data[i] = text(t, i);
        }
        e.payload = data;
        break;
      }
      default:
        // Unknown types are dropped without an event.
        return;
    }
    dispatchEvent(e);
  }

  private static Contact newContact(Vector v, int i) {
    return new Contact(text(v, i));
  }

  /** A room with its name from the next position. */
  private static Buddy newRoom(Vector v, int i) {
    Buddy b = new Buddy(text(v, i));
    b.displayName = opt(v, i + 1);
    return b;
  }

  private static void setMood(Contact c, Vector v, int i) {
    if (num(v, i) >= 0) {
      c.mood = num(v, i);
    }
  }

  /** Fields from i: text, time (0 = now), then an optional list of Base64 images. */
  private static ContactInfo newMessage(String room, String from, Vector v, int i) {
    ContactInfo msg = new ContactInfo();
    msg.recipient = room;
    msg.sender = from;
    msg.text = text(v, i);
    // An absent or zero time means the message is stamped with the local clock.
    msg.time = num(v, i + 1) > 0 ? num(v, i + 1) : TimeFormat.currentTimeSeconds();
    Vector imgs = list(v, i + 2);
    if (imgs.size() > 0) {
      msg.images = new byte[imgs.size()][];
      for (int j = 0; j < imgs.size(); j++) {
        msg.images[j] = decodeBase64(text(imgs, j));
      }
      // MessageItem shows the images of messages marked 2
      msg.type = 2;
    }
    return msg;
  }

  /** The string at i; "" if absent (trailing empty fields vanish on the wire) or not a string. */
  private static String text(Vector v, int i) {
    Object o = i < v.size() ? v.elementAt(i) : null;
    // A nested list at i reads as "", like a missing field.
    return o instanceof String ? (String) o : "";
  }

  /** The string at i, or null if absent or empty, so Cloner leaves the cached value. */
  private static String opt(Vector v, int i) {
    String s = text(v, i);
    return s.length() == 0 ? null : s;
  }

  /** The number at i, or -1 if absent or empty. */
  private static int num(Vector v, int i) {
    String s = text(v, i);
    // A non-numeric field throws NumberFormatException.
    return s.length() == 0 ? -1 : Integer.parseInt(s);
  }

  /** The list at i. A one-item list always comes as a Vector; an empty one as "" or nothing. */
  private static Vector list(Vector v, int i) {
    Object o = i < v.size() ? v.elementAt(i) : null;
    if (o instanceof Vector) {
      return (Vector) o;
    }
    Vector single = new Vector();
    // For "" the result is empty; for "x" it is [x].
    if (o instanceof String && ((String) o).length() > 0) {
      single.addElement(o);
    }
    return single;
  }

  //-------------------------------------------------------------------------------
  // Base64 for images in messages

  private static final String BASE64 =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  private static String encodeBase64(byte[] data) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < data.length; i += 3) {
      // The & 0xff keeps bytes unsigned; a byte like -1 would otherwise sign-extend over the other
      // bytes' bits.
      int n = (data[i] & 0xff) << 16;
      if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
      if (i + 2 < data.length) n |= data[i + 2] & 0xff;
      sb.append(BASE64.charAt((n >> 18) & 63));
      sb.append(BASE64.charAt((n >> 12) & 63));
      // A missing second or third input byte becomes '='. The single byte 0x4d gives "TQ==", so n
      // bytes give 4 * ceil(n / 3) chars.
      sb.append(i + 1 < data.length ? BASE64.charAt((n >> 6) & 63) : '=');
      sb.append(i + 2 < data.length ? BASE64.charAt(n & 63) : '=');
    }
    return sb.toString();
  }

  private static byte[] decodeBase64(String s) {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    int n = 0, bits = 0;
    for (int i = 0; i < s.length(); i++) {
      int d = BASE64.indexOf(s.charAt(i));
      if (d < 0) {
        continue; // '=' padding, line breaks
      }
      // n keeps shifting left and loses its high bits on overflow. Only bits below bits + 8 are
      // read, so the output does not depend on them.
      n = (n << 6) | d;
      bits += 6;
      if (bits >= 8) {
        // Fewer than 8 leftover bits at the end are dropped, which removes the padding. "TQ=="
        // gives 12 bits, so one byte, 0x4d.
        bits -= 8;
        out.write((n >> bits) & 0xff);
      }
    }
    return out.toByteArray();
  }
}

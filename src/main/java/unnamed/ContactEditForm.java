/*
 * A form for adding a contact by phone number and name, with links to pick from the phone book
 * (when the PIM API is present) or to go to other networks. Save validates the fields, rejects
 * existing contacts and the user's own number, then registers this form as a connection listener
 * and requests info on the contact's jid. The reply arrives in handleEvent, which either adds and
 * subscribes the contact and closes, or replaces the form with an editable SMS invite. Commands
 * from this form, the network alert and the picker all come through the Displayable commandAction.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ContactEditForm extends Form implements CommandListener,
    ItemCommandListener, EventListener {
  private StringItem otherNetworksItem, phoneBookItem;
  private TextField phoneField, nameField, inviteField;
  private Contact pendingContact;
  private Hashtable transports;
  /**
   * When set, the phone field begins with a '+', and save cuts off the first character; it is
   * cleared on limited devices.
   */
  private boolean plusPrefix= true;
  
  private Command saveCommand= new Command(
      Localization.getString(172),
      Command.OK, 0);
  private Command smsCommand= new Command(
      Localization.getString(192),
      Command.OK, 0);
  private Command cancelCommand= new Command(
      Localization.getString(174),
      Command.CANCEL, 1);

  
  public ContactEditForm(Hashtable transports) {
    super(Localization.getString(30) + " - " +
        Localization.getString(88));
    this.transports= transports;
    
    if (Device.isLimited()) {
      plusPrefix= false;
    }
    // The phone field starts as an optional '+' followed by the country code derived from the user
    // name, and takes at most 18 characters.
    phoneField= new TextField(Localization.getString(87),
        (plusPrefix ? "+" : "") +
        Localization.getCountryCode(Settings.getUserName()),
        18, TextField.PHONENUMBER);
    append(phoneField);
    
    // The phone-book link is added only when the PIM version property exists; otherwise
    // phoneBookItem stays null, and later code checks for that.
    if (System.getProperty("microedition.pim.version") != null) {
      phoneBookItem= new StringItem("",
          Localization.getString(85), Item.HYPERLINK);
      phoneBookItem.setDefaultCommand(new Command(
          Localization.getString(177),
          Command.ITEM, 0));
      phoneBookItem.setItemCommandListener(this);
      append(phoneBookItem);
      append(new Spacer(getWidth(), 5));
    }
    
    nameField= new TextField(Localization.getString(86),
        "", 20, Device.getConstraints(TextField.INITIAL_CAPS_SENTENCE | TextField.NON_PREDICTIVE));
    append(nameField);
    
    // Limited or compact devices get a plain spacer instead of the contacts list item.
    if (Device.isLimited() || Device.isCompact()) {
      append(new Spacer(getWidth(), 5));
    } else {
      append(new ContactsListItem(AppHost.getDisplay(), this));
    }
    
    otherNetworksItem= new StringItem("",
        Localization.getString(84), Item.HYPERLINK);
    otherNetworksItem.setDefaultCommand(new Command(
        Localization.getString(177),
        Command.ITEM, 0));
    otherNetworksItem.setItemCommandListener(this);
    append(otherNetworksItem);
    // MicroEmulator's StringItem takes no focus, so each link is a screen command too.
    addCommand(new Command(Localization.getString(84), Command.SCREEN, 2));
    if (phoneBookItem != null) {
      addCommand(new Command(Localization.getString(85), Command.SCREEN, 3));
    }
    
    addCommand(saveCommand);
    addCommand(cancelCommand);
    setCommandListener(this);
  }

  
  public final void commandAction(Command cmd, Item item) {
    // The phone-book check is guarded against null because the link exists only when PIM is
    // present.
    if ((phoneBookItem != null) && item.equals(phoneBookItem)) {
      AppHost.getDisplay().setCurrent(new ContactPicker(this));
    } else if (item.equals(otherNetworksItem)) {
      // When no transports exist, an alert offering networks is shown instead of the list.
      if (! transports.isEmpty()) {
        AppHost.getDisplay().setCurrent(new ContactList(transports));
      } else {
        // The alert's back command has priority 10, the same as the first network command. The
        // Displayable handler tests for BACK before testing priority, so back returns to this form
        // rather than opening an account form.
        Alert intro= new Alert(Localization.getString(84),
            Localization.getString(83),
            null, AlertType.INFO);
        intro.setTimeout(Alert.FOREVER);
        intro.addCommand(new Command(
            Localization.getString(173),
            Command.BACK, 10));
        intro.addCommand(new Command(
            Localization.getNetworkName("icq"),
            Command.OK, 10));
        intro.addCommand(new Command(
            Localization.getNetworkName("msn"),
            Command.OK, 11));
        intro.addCommand(new Command(
            Localization.getNetworkName("aim"),
            Command.OK, 12));
        intro.addCommand(new Command(
            Localization.getNetworkName("yahoo"),
            Command.OK, 13));
        intro.addCommand(new Command(
            Localization.getNetworkName("gtalk"),
            Command.OK, 14));
        intro.setCommandListener(this);
        AppHost.getDisplay().setCurrent(intro, this);
      }
    }
  }
  

  public final void commandAction(Command command, Displayable screen) {
    if (screen == this && command.getCommandType() == Command.SCREEN) {
      // The only SCREEN commands on this form are the two link commands. Priority 2 maps to the
      // other-networks link, and anything else (priority 3) maps to the phone-book link.
      commandAction(command, command.getPriority() == 2 ? otherNetworksItem : phoneBookItem);
    } else if (screen instanceof ContactPicker) {
      Contact selected = ((ContactPicker) screen).selected;
      // A null selection leaves both fields as they were, but the form is still shown again.
      if (selected != null) {
        phoneField.setString(
            (plusPrefix ? "+" : "") + selected.phoneNumber);
        nameField.setString(selected.displayName);
      }
      AppHost.getDisplay().setCurrent(this);
    } else if (command.getCommandType() == Command.BACK) {
      AppHost.getDisplay().setCurrent(this);
    } else if (screen instanceof Alert && command.getPriority() >= 10) {
      // The default of icq covers priority 10; priorities 11 to 14 pick the other networks in the
      // same order as the alert's commands.
      String network= "icq";
      switch (command.getPriority()) {
        case 11:
          network= "msn";
          break;
        case 12:
          network= "aim";
          break;
        case 13:
          network= "yahoo";
          break;
        case 14:
          network= "gtalk";
          break;
      }
      AppHost.getDisplay().setCurrent(new AccountForm(network, transports));
    } else if (command.equals(saveCommand)) {
      // Checks run in order: first the phone number, then a name of at least 2 characters. Each
      // failure shows a modal error alert that returns to this form.
      if (! TextUtil.isValidPhone(phoneField.getString(), plusPrefix)) {
        Alert err= new Alert(Localization.getString(87),
            Localization.getString(81),
            null, AlertType.ERROR);
        err.setTimeout(Alert.FOREVER);
        AppHost.getDisplay().setCurrent(err, this);
      } else if (nameField.size() < 2) {
        Alert err= new Alert(Localization.getString(86),
            Localization.getString(80),
            null, AlertType.ERROR);
        err.setTimeout(Alert.FOREVER);
        AppHost.getDisplay().setCurrent(err, this);
      } else {
        String phone;
        // With plusPrefix the first character is dropped before normalizing; without it, the
        // number is used as typed.
        if (plusPrefix) {
          phone= phoneField.getString().substring(1);
        } else {
          phone= phoneField.getString();
        }
        pendingContact= new Contact(TextUtil.normalize(phone));
        // The duplicate check uses the normalized number, while the own-number check compares the
        // un-normalized phone with the user name.
        if (AppHost.getContactsScreen().isContact(pendingContact) || phone.equals(Settings.getUserName())) {
          Alert err= new Alert(Localization.getString(87),
            Localization.getString(82),
            null, AlertType.ERROR);
          err.setTimeout(Alert.FOREVER);
          AppHost.getDisplay().setCurrent(err, this);
          return;
        }
        // The pending contact is replaced by the one Cloner returns for the same jid, and the name
        // and counters are then set on that object.
        pendingContact= (Contact) Cloner.getContact(pendingContact.jid);
        pendingContact.displayName= nameField.getString();
        pendingContact.statusCode= 1;
        pendingContact.unreadCount= 1;
        // Save is removed so a second save can't be sent while the request is pending; the result
        // comes through handleEvent.
        removeCommand(saveCommand);
        AppHost.getConnection().addListener(this);
        AppHost.getConnection().requestInfo(pendingContact.jid);
      }
    } else if (command.equals(smsCommand)) {
      // The SMS command is removed before sending, so it cannot fire a second time.
      removeCommand(smsCommand);
      boolean sent= SmsSender.send(pendingContact.phoneNumber,
          inviteField.getString() + "\n" +
          "http://wap.example",
          null);
      AppHost.getConnection().updateContact(pendingContact.jid,
          pendingContact.displayName, pendingContact.group);
      // A sent SMS subscribes with mode 0 and no text. A failed send subscribes with mode 1 and
      // the invite text, and the form closes either way.
      if (sent) {
        AppHost.getConnection().subscribe(pendingContact.jid,
            0, null);
      } else {
        AppHost.getConnection().subscribe(pendingContact.jid,
            1, inviteField.getString());
      }
      AppHost.closeScreen(this);
    } else if (command.equals(cancelCommand)) {
      // replyField exists only once the invite step was reached, so an earlier cancel just leaves
      // the form; a save result still pending then no longer reaches it.
      AppHost.getConnection().removeListener(this);
      // At the invite stage, cancel still updates the contact and subscribes it with mode 1 and no
      // text before the form closes.
      if (inviteField != null) {
        AppHost.getConnection().updateContact(pendingContact.jid,
            pendingContact.displayName, pendingContact.group);
        AppHost.getConnection().subscribe(pendingContact.jid,
          1, null);
      }
      AppHost.closeScreen(this);
    }
  }

  
  public final void handleEvent(Event evt) {
    switch (evt.kind) {
      case 5:
        Contact info= (Contact) evt.payload;
        // Info events for any other jid are ignored, and the form stays registered as a listener.
        if (info.jid.equals(pendingContact.jid)) {
          // Removing the listener first keeps any further info events from reaching this form.
          AppHost.getConnection().removeListener(this);
          if (info.error != null) {
            AppHost.getConnection().updateContact(pendingContact.jid,
                pendingContact.displayName, pendingContact.group);
            // An error in the reply still updates and subscribes the contact, here with mode 0,
            // and then closes without offering an invite.
            AppHost.getConnection().subscribe(pendingContact.jid, 0);
            AppHost.closeScreen(this);
            return;
          }
          // offer to invite the contact by SMS unless sending SMS is denied
          if (Device.isSmsSupported() && (AppHost.getMidlet().
              checkPermission("javax.microedition.io.Connector.sms") != 0)) {
            // The form's items are replaced by a prompt and a text field of up to 140 characters.
            // The field is prefilled with a formatted message built from the contact's display
            // name and the user's nickname.
            deleteAll();
            append(new StringItem(null,
                Localization.getString(298)));
            inviteField= new TextField(null,
              Localization.getFormatted(299,
              new String[]{pendingContact.displayName, Settings.getNickname()}),
              140,
              Device.getConstraints(TextField.INITIAL_CAPS_SENTENCE));
            inviteField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_VEXPAND);
            append(inviteField);
            addCommand(smsCommand);
          } else {
            AppHost.getConnection().updateContact(pendingContact.jid,
                pendingContact.displayName, pendingContact.group);
            AppHost.getConnection().subscribe(pendingContact.jid,
                1, null);
            AppHost.closeScreen(this);
          }
        }
        break;
    }
  }


}

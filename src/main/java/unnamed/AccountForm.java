/*
 * Lets the user enter credentials for one messaging network and passes them to the shared
 * connection, driven by events the connection sends back. The constructor picks the one-letter
 * network code and username field type from the provider string, registers as a listener and asks
 * for the current account info. The save command appears only after event 17 or 1003. After
 * saving, events 16, 18 and 1006 decide when the form unregisters and closes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AccountForm extends Form implements CommandListener, EventListener {
  /**
   * Shared table keyed by network code; an empty password on event 16 removes this network from
   * it.
   */
  private Hashtable transports;

  private String protocol;
  private TextField userField;
  private TextField passwordField;

  private Command saveCommand = new Command(Localization.getString(186), Command.OK, 0);
  private Command backCommand = new Command(Localization.getString(174), Command.CANCEL, 1);


  /**
   * Set by event 16 when a non-empty password was saved; events 18 and 1006 act only once it is
   * true.
   */
  private boolean accountSaved;


  public AccountForm(String provider, Hashtable list) {
    super(Localization.getString(30) + " - " + Localization.getString(120));

    transports = list;

    if (provider.equals("msn")) {
      append(new StringItem(Localization.getString(117), null));
      userField = new TextField(Localization.getString(118), "", 30, TextField.EMAILADDR);
      protocol = "m";
    }
    else if (provider.equals("aim")) {
      append(new StringItem(Localization.getString(111), null));
      userField = new TextField(Localization.getString(112), "", 30, TextField.NON_PREDICTIVE);
      protocol = "a";
    }
    else if (provider.equals("yahoo")) {
      append(new StringItem(Localization.getString(122), null));
      userField = new TextField(Localization.getString(123), "", 30, TextField.NON_PREDICTIVE);
      protocol = "y";
    }
    else if (provider.equals("gtalk")) {
      append(new StringItem(Localization.getString(113), null));
      userField = new TextField(Localization.getString(114), "", 30, TextField.EMAILADDR);
      protocol = "g";
    }
    else {
      append(new StringItem(Localization.getString(115), null));
      userField = new TextField(Localization.getString(116), "", 20, TextField.DECIMAL);
      protocol = "i";
    }

    append(userField);

    passwordField = new TextField(Localization.getString(119), "", 20, TextField.PASSWORD);
    append(passwordField);

    append(new StringItem(null, Localization.getString(320)));

    addCommand(backCommand);
    setCommandListener(this);

    // The listener is registered before the request so the reply is not missed; every path that
    // closes the form removes it again.
    AppHost.getConnection().addListener(this);
    AppHost.getConnection().requestInfo(protocol);
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command.equals(saveCommand)) {
      AppHost.getConnection().setNetworkMode(protocol, 1);
      AppHost.getConnection().setNetworkAccount(protocol, userField.getString(), passwordField.getString());

      // Removed so the same account is not submitted twice; event 17 or 1003 adds it back.
      removeCommand(saveCommand);
    }
    else if (command.equals(backCommand)) {
      AppHost.getConnection().removeListener(this);
      AppHost.closeScreen(this);
    }
  }

  public final void handleEvent(Event event) {
    boolean remove = false;

    switch (event.kind) {
      case 17:
        Vector account = (Vector)event.payload;
        // Element 0 is not read; the fields are filled only when the vector has at least three
        // elements.
        if (account.size() > 2) {
          userField.setString((String)account.elementAt(1));
          passwordField.setString((String)account.elementAt(2));
        }

        addCommand(saveCommand);
        break;

      case 18:
        if (accountSaved) {
          Contact2 gateway = (Contact2)event.payload;
          // Only status 0 for the gateway whose jid equals this form's network code confirms the
          // saved account.
          if (gateway.statusCode == 0 && protocol.equals(gateway.jid)) {
              Navigator.showDialog(new MentionAlert(AppHost.getContactsScreen(), protocol), Localization.getString(184), Localization.getString(194));
              remove = true;
          }
        }
        break;

      case 16:
        if (passwordField.getString().length() <= 0) {
          transports.remove(protocol);
          remove = true;
          break;
        }

        accountSaved = true;
        break;

      case 1006: // login failed: back to the list, where AppHost shows the alert
        remove = accountSaved;
        break;

      case 1003:
        addCommand(saveCommand);
    }

    // Unregistering before closing stops later events from reaching a form that is no longer
    // shown.
    if (remove) {
      AppHost.getConnection().removeListener(this);
      AppHost.closeScreen(this);
    }
  }
}

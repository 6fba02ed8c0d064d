package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RenameForm extends Form implements CommandListener {
  private Buddy contact;
  private TextField nameField;
  private Command okCommand = new Command(Texts.getString(186), Command.OK, 0);
  private Command cancelCommand = new Command(Texts.getString(174), Command.CANCEL, 0);
  private boolean changed;

  public RenameForm(Buddy buddy) {
    super(Texts.getString(30) + " - " + Texts.getFormatted(130, new Object[] { buddy.displayName }));

    contact = buddy;
    nameField = new TextField(Texts.getString(127), buddy.displayName, 20, Device.getInputMode(TextField.INITIAL_CAPS_SENTENCE | TextField.NON_PREDICTIVE));
    append(nameField);

    addCommand(okCommand);
    addCommand(cancelCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command.equals(okCommand)) {
      if (nameField.size() < 2) {
        Alert alert = new Alert(Texts.getString(127), Texts.getString(126), null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        AppHost.getDisplay().setCurrent(alert, this);
      }
      else {
        if (!nameField.getString().equals(contact.displayName)) {
          contact.displayName = nameField.getString();
          changed = true;
        }

        if (changed) {
          ContactsScreen contacts = AppHost.getContactsScreen();
          contacts.updateContact(contact);
          AppHost.getConnection().sendContactList(AppHost.getContactsScreen().getContactList());
        }

        AppHost.onScreenChanged(this);
      }
    }
    else if (command.equals(cancelCommand)) AppHost.onScreenChanged(this);
  }
}

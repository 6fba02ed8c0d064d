/*
 * Edits a group's display name and, when it changed, refreshes its contact list entry and sends
 * the whole group list to the connection. Names shorter than two characters are refused with an
 * alert that stays until dismissed and then returns to this form.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RenameForm extends Form implements CommandListener {
  private Buddy group;
  private TextField nameField;
  private Command okCommand = new Command(Localization.getString(186), Command.OK, 0);
  private Command cancelCommand = new Command(Localization.getString(174), Command.CANCEL, 0);
  /**
   * Set once the entered name differs from the stored one; the refresh and sync run only when it
   * is true.
   */
  private boolean changed;

  public RenameForm(Buddy group) {
    super(Localization.getString(30) + " - " + Localization.getFormatted(130, new Object[] { group.displayName }));

    this.group = group;
    nameField = new TextField(Localization.getString(127), group.displayName, 20, Device.getConstraints(TextField.INITIAL_CAPS_SENTENCE | TextField.NON_PREDICTIVE));
    append(nameField);

    addCommand(okCommand);
    addCommand(cancelCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command.equals(okCommand)) {
      if (nameField.size() < 2) {
        Alert alert = new Alert(Localization.getString(127), Localization.getString(126), null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        AppHost.getDisplay().setCurrent(alert, this);
      }
      else {
        // The group is renamed in place before the sync, so the group list sent already carries
        // the new name.
        if (!nameField.getString().equals(group.displayName)) {
          group.displayName = nameField.getString();
          changed = true;
        }

        if (changed) {
          AppHost.getContactsScreen().refreshItem(group);
          AppHost.getConnection().syncGroups(AppHost.getContactsScreen().getGroups());
        }

        AppHost.closeScreen(this);
      }
    }
    else if (command.equals(cancelCommand)) AppHost.closeScreen(this);
  }
}

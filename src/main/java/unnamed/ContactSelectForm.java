/*
 * Lets the user tick phone contacts and invite them to a group. The constructor sorts the contacts
 * in place and lists each phone contact whose number is not four digits, keeping a parallel vector
 * so a choice index maps to its contact. OK gathers the ticked contacts' jids and sends one
 * invite.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ContactSelectForm extends Form implements CommandListener {
  private Buddy group;
  private ChoiceGroup choices;
  /**
   * Holds the listed contacts in choice order; entry i matches choice i, so both must be appended
   * together.
   */
  private Vector items;
  private Command okCommand = new Command(Localization.getString(186), Command.OK, 0);
  private Command cancelCommand = new Command(Localization.getString(174), Command.CANCEL, 0);

  public ContactSelectForm(Buddy group, Contact[] list) {
    super(Localization.getString(30) + " - " + Localization.getFormatted(163, new Object[] { group.getDisplayName() }));

    this.group = group;
    items = new Vector();

    choices = new ChoiceGroup(null, Choice.MULTIPLE);
    Contact.sortByName(list);

    for (int i = 0; i < list.length; i++) {
      Contact2 record = list[i];

      if (record.isPhone && !record.isFourDigitNumber) {
        choices.append(list[i].getDisplayName(), null);
        items.addElement(list[i]);
      }
    }

    append(choices);

    addCommand(okCommand);
    addCommand(cancelCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command.equals(okCommand)) {
      Vector selected = new Vector();

      for (int i = 0; i < choices.size(); i++) {
        if (choices.isSelected(i)) {
          selected.addElement(((Contact)items.elementAt(i)).jid);
        }
      }

      // No invite is sent when nothing is ticked, but the form closes either way.
      if (selected.size() > 0) {
        String[] targets = new String[selected.size()];
        selected.copyInto(targets);

        AppHost.getConnection().sendInvite(targets, group.jid, group.displayName);
      }

      AppHost.closeScreen(this);
    }
    else if (command.equals(cancelCommand)) AppHost.closeScreen(this);
  }
}

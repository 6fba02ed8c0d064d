package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

/**
 * Lists the phone's address book (only opened when microedition.pim.version is set). Choosing an
 * entry sets selected (phoneNumber = number, displayName = name); Back leaves it null. Either way
 * the owner's commandAction is called with this list as the screen.
 */
public final class ContactPicker extends List implements CommandListener {
  public Contact selected = null;

  private CommandListener owner;
  private Vector names = new Vector();
  private Vector numbers = new Vector();
  private Command backCommand = new Command(Localization.getString(174), Command.BACK, 1);

  public ContactPicker(CommandListener owner) {
    super(Localization.getString(85), List.IMPLICIT);
    this.owner = owner;
    // Stays null if openPIMList throws; the close below then fails inside its own try.
    ContactList list = null;
    try {
      list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
      for (Enumeration e = list.items(); e.hasMoreElements(); ) {
        javax.microedition.pim.Contact c = (javax.microedition.pim.Contact) e.nextElement();
        // Entries without a number are skipped, so names, numbers and the rows keep the same
        // indices.
        if (c.countValues(javax.microedition.pim.Contact.TEL) > 0) {
          String number = c.getString(javax.microedition.pim.Contact.TEL, 0);
          // Without a formatted name, the number doubles as the name.
          String name = c.countValues(javax.microedition.pim.Contact.FORMATTED_NAME) > 0
              ? c.getString(javax.microedition.pim.Contact.FORMATTED_NAME, 0) : number;
          names.addElement(name);
          numbers.addElement(number);
          append(name + " " + number, null);
        }
      }
    } catch (Exception e) {
      // no access to the address book: the list stays as far as it was read
    }
    // Closed in its own try, so a failed read still closes the list.
    try {
      list.close();
    } catch (Exception e) {
    }
    addCommand(backCommand);
    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable d) {
    // Reset on every command, so a Back after an earlier choice reports null.
    selected = null;
    int i = getSelectedIndex();
    // An empty list gives index -1 and no selection.
    if (command == List.SELECT_COMMAND && i >= 0) {
      selected = new Contact(TextUtil.normalize((String) numbers.elementAt(i)));
      selected.displayName = (String) names.elementAt(i);
    }
    // The owner is called for Back too and tells the cases apart by selected.
    owner.commandAction(command, this);
  }
}

/*
 * Opens a mutual contact's details form from its menu and joins every row as label=text; pairs.
 * The asserted string therefore fixes the row order and each value: the name, the number with a
 * plus prefix, and the group.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.BrowseContactsTest.*;

import javax.microedition.lcdui.StringItem;
import org.junit.Test;

/** A contact's menu 3 → ContactDetailForm → Back. */
public class ContactDetailsTest {
  @Test
  public void showsDetails() throws Exception {
    ContactListScreen s = start();
    friend("15550002", "Kate", "Work");
    focus(s, "15550002");
    menu(3);
    ContactDetailForm form = Phone.waitFor(ContactDetailForm.class);
    assertEquals("Contact details", form.getTitle());
    String shown = "";
    for (int i = 0; i < form.size(); i++) {
      shown += ((StringItem) form.get(i)).getLabel() + "=" + ((StringItem) form.get(i)).getText() + ";";
    }
    assertEquals("Name=Kate;Phone number=+15550002;Group=Work;", shown);
    Phone.command("Back");
    Phone.waitFor(ContactListScreen.class);
  }
}

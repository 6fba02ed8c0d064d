package unnamed;

import static org.junit.Assert.*;
import static unnamed.BrowseContactsTest.*;

import javax.microedition.lcdui.*;
import org.junit.Test;

/** Groups from the root menu (6), a contact's submenu 243 (50, 48) and a folder (49, 52). */
public class ContactGroupsTest {
  static final String KATE = "15550002", JIM = "15550003";

  @Test
  public void groupsContacts() throws Exception {
    ContactListScreen s = start();
    friend(KATE, "Kate", "");
    me.send('U', JIM, "Jim", "");
    me.expect(4);
    Phone.waitUntil("Jim", () -> item(s, JIM) != null);

    menu(6); // a new group with Kate (choices: Jim, Kate)
    // Index 1 checks Kate; the choices are Jim, Kate.
    pick("Work", 1);
    assertGroup(KATE, "Work");
    focus(s, JIM);
    menu(243, "Work");
    assertGroup(JIM, "Work");

    focus(s, "Work");
    menu(49); // rename
    // -1 leaves the choices untouched and only renames.
    pick("Team", -1);
    assertGroup(JIM, "Team");
    assertGroup(KATE, "Team");
    focus(s, "Team");
    menu(52);
    assertEquals("Delete group Team?", popupText());
    // Key 3 confirms. Deleting the group moves its contacts out of any group.
    Phone.key('3');
    assertGroup(JIM, "");
    assertGroup(KATE, "");

    focus(s, KATE);
    menu(243, 48); // new group...
    pick("Pals", -1);
    assertGroup(KATE, "Pals");
    focus(s, KATE);
    menu(243, 245); // no group
    assertGroup(KATE, "");
  }

  static void pick(String name, int check) throws Exception {
    ContactPickForm form = Phone.waitFor(ContactPickForm.class);
    ((TextField) form.get(0)).setString(name);
    // A negative check selects no contact.
    if (check >= 0) ((ChoiceGroup) form.get(1)).setSelectedIndex(check, true);
    Phone.command("OK");
    Phone.waitFor(ContactListScreen.class);
  }

  /** The server pushed the contact's new group back, and the list shows it in that group. */
  static void assertGroup(String jid, String group) throws Exception {
    stubserver.Frame f = me.expect(4);
    // Field 0 of the frame is the jid, and field 2 is the group.
    assertEquals(jid + "/" + group, f.str(0) + "/" + f.str(2));
    java.util.Hashtable groups = (java.util.Hashtable) Phone.field(AppHost.getContactsScreen(), "contactGroupMap");
    // A contact without a group sits in the FileItem labelled "\0".
    Phone.waitUntil(group, () -> ((FileItem) groups.get(jid)).label.equals(group.isEmpty() ? "\0" : group));
  }
}

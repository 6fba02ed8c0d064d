package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Settings → My account (MODE_VIEW); another number detaches the list and registers it. */
public class AccountSettingsTest {
  /** Moves down the open (sub)menu to the item with this label and selects it. */
  static void pick(String label) throws Exception {
    // At most 20 rows are tried. A longer menu, or a missing label, ends in "no menu item".
    for (int i = 0; i < 20; i++) {
      ActionMenu menu = (ActionMenu) Navigator.getPopup();
      while (Phone.field(menu, "subMenu") != null) menu = (ActionMenu) Phone.field(menu, "subMenu");
      Item2 item = menu.getCurrentItem();
      if (item instanceof MenuItem && ((MenuItem) item).label.equals(label)) {
        // -5 selects the focused item and -2 moves down one row.
        Phone.key(-5);
        return;
      }
      Phone.key(-2);
    }
    throw new AssertionError("no menu item " + label);
  }

  @Test
  public void changeNumber() throws Exception {
    Phone.start();
    ContactListScreen list = RegisterTest.register("+15551234", "secret");
    Phone.command("Menu");
    pick("Settings");
    pick("My account");
    AccountForm2 form = Phone.waitFor(AccountForm2.class);
    assertEquals(AccountForm2.MODE_VIEW, Phone.field(form, "mode"));
    assertEquals("Messenger - My account", form.getTitle());
    assertEquals("+15551234", RegisterTest.field(form, 0).getString());

    // the field is UNEDITABLE for the user; set as if the number were entered
    RegisterTest.field(form, 0).setString("+15559876");
    RegisterTest.save(form);
    Phone.waitUntil("a new contact list", () ->
        Phone.current() instanceof ContactListScreen && Phone.current() != list);
    // The old list must be dropped from the connection's listeners once the new number's list
    // replaces it.
    assertFalse("old list detached",
        ((java.util.Vector<?>) Phone.field(AppHost.getConnection(), "listeners")).contains(list));
    // The jid is the number without the leading plus.
    assertEquals("15559876", ((ContactListScreen) Phone.current()).ownContact.jid);
    // The new account keeps the password of the old one.
    assertEquals("secret", Phone.field(RegisterTest.serverUser("15559876"), "password"));
    RegisterTest.saved();
    // Clearing the name in memory and then loading proves the new number was written to storage.
    Settings.setUserName("");
    Settings.load();
    assertEquals("15559876", Settings.getUserName());
  }
}

/*
 * Sets up one registered phone, with ICQ logged on, once for the whole class. Each test gives a
 * contact form a blank or malformed field and expects an error alert whose OK returns to that
 * form. All tests share this phone and start from the list's menu, so each must end back on the
 * contact list.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.BrowseContactsTest.*;

import javax.microedition.lcdui.*;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules: the contact forms refuse an empty field with an alert and send nothing. */
public class ContactFormRulesTest {
  @BeforeClass
  public static void phone() throws Exception {
    start();
    // ICQ is logged on here because the network contact form lists only online networks.
    AddGatewayContactTest.logOnIcq();
  }

  @Test
  public void contactEditFormNeedsNumberAndName() throws Exception {
    menu(1);
    ContactEditForm form = Phone.waitFor(ContactEditForm.class);
    ((TextField) Phone.field(form, "phoneField")).setString("+");
    ((TextField) Phone.field(form, "nameField")).setString("Nina");
    // A phone field holding only the plus prefix is refused as an invalid number.
    refused("Add", "Please enter a valid phone number.");
    ((TextField) Phone.field(form, "phoneField")).setString("+15550009");
    ((TextField) Phone.field(form, "nameField")).setString("");
    refused("Add", "The name must have at least 2 characters.");
    // A null pendingContact shows that neither refused Add started a lookup for the number.
    assertNull(Phone.field(form, "pendingContact")); // no lookup was asked for
    Phone.command("Back");
    Phone.waitFor(ContactListScreen.class);
  }

  @Test
  public void networkContactNeedsIdAndName() throws Exception {
    menu(1);
    AddGatewayContactTest.click(Phone.waitFor(ContactEditForm.class), "otherNetworksItem");
    ContactList form = Phone.waitFor(ContactList.class);
    ((TextField) Phone.field(form, "displayNameField")).setString("Ivan");
    refused("OK", "Please enter an ICQ number.");
    ((TextField) Phone.field(form, "inputField")).setString("777");
    ((TextField) Phone.field(form, "displayNameField")).setString("");
    refused("OK", "The name must have at least 2 characters.");
    Phone.command("Back");
    Phone.waitFor(ContactListScreen.class);
    // After Back, the unsaved ICQ contact, keyed 777@i, must not appear in the list.
    assertNull(item(AppHost.getContactsScreen(), "777@i"));
  }

  @Test
  public void groupNeedsAName() throws Exception {
    menu(6);
    Phone.waitFor(ContactPickForm.class);
    refused("OK", "The group name must have at least 2 characters.");
    Phone.command("Back");
    Phone.waitFor(ContactListScreen.class);
  }

  /** The command shows an error alert with this text, whose OK leads back to the same form. */
  static void refused(String command, String text) throws Exception {
    Displayable form = Phone.current();
    Phone.command(command);
    assertEquals(text, Phone.waitFor(Alert.class).getString());
    Phone.command("OK");
    // The form is captured before the command, so this wait compares by identity.
    Phone.waitUntil("form again", () -> Phone.current() == form);
  }
}

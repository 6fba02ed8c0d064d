/*
 * Saves the account form twice, first with only "+" in the phone field and then with a number but
 * an empty password, and checks that each save is stopped by its own alert. It then checks that
 * the server's user table stayed empty and that no user name or login was stored.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Map;
import javax.microedition.lcdui.Alert;
import org.junit.Test;

/** Rule: the account form refuses an empty phone number and an empty password itself. */
public class AccountFormCheckTest {
  @Test
  public void emptyFieldsAreRefused() throws Exception {
    Phone.start();
    Phone.waitFor(AboutScreen.class);
    Phone.key('5');
    AccountForm2 form = Phone.waitFor(AccountForm2.class);
    RegisterTest.field(form, 1).setString("pw");
    RegisterTest.save(form); // phone field holds only "+"
    Alert alert = Phone.waitFor(Alert.class);
    assertEquals("Phone number", alert.getTitle());
    assertEquals("Please enter your phone number with the country code.", alert.getString());

    Phone.command("OK");
    Phone.waitUntil("form", () -> Phone.current() == form);
    RegisterTest.field(form, 0).setString("+15551234");
    RegisterTest.field(form, 1).setString("");
    RegisterTest.save(form);
    alert = Phone.waitFor(Alert.class);
    assertEquals("Password", alert.getTitle());
    assertEquals("Please enter your password.", alert.getString());

    // The pause leaves time for any request to reach the server before its user table is checked.
    Thread.sleep(500);
    assertTrue("nothing was sent", ((Map<?, ?>) Phone.field(Phone.server, "users")).isEmpty());
    assertEquals("", Settings.getUserName());
    assertFalse(Settings.isLoggedIn());
  }
}

/*
 * Checks, through the emulated phone, that a rejected stored login leaves the connection
 * unauthenticated on the account form, and that saving another password from that form shows the
 * failure alert, after which Cancel returns to that same form instance.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import org.junit.Test;

/** Rule: a wrong password at login (E1000) brings the account form back, then "Login failed". */
public class WrongPasswordTest {
  @Test
  public void wrongPasswordShowsLoginFailed() throws Exception {
    LoginTest.startStored("15550007", "bad", "pw1");
    AccountForm2 form = Phone.waitFor(AccountForm2.class);
    assertEquals("Messenger - My account", form.getTitle());
    // The stored number comes back with a leading plus.
    assertEquals("+15550007", RegisterTest.field(form, 0).getString());
    assertFalse(AppHost.getConnection().authenticated);

    RegisterTest.field(form, 1).setString("bad2");
    RegisterTest.save(form);
    Alert alert = Phone.waitFor(Alert.class);
    assertEquals("Login failed", alert.getTitle());
    assertEquals("Wrong phone number or password.", alert.getString());
    assertFalse(AppHost.getConnection().authenticated);
    Phone.command("Cancel");
    Phone.waitUntil("the form again", () -> Phone.current() == form);
  }
}

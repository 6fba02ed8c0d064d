package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import org.junit.Test;

/**
 * A second start with a stored number but no password: the login fails (E1000), the form
 * asks for the password, "Forgot password" sends the RESET SMS, and the new password logs in.
 */
public class LoginTest {
  /** A second start: the account is on the server, and its record is stored during the splash. */
  static void startStored(String user, String storedPwd, String serverPwd) throws Exception {
    Phone.start();
    Settings.setUserName(user);
    Settings.setPassword(storedPwd);
    Settings.setLoggedIn(true);
    // The record is stored while the splash is up. The peer connection then puts the account on
    // the server with its own password and closes.
    assertTrue(Settings.save());
    new Phone.Peer(user, serverPwd).socket.close();
  }

  @Test
  public void setsPasswordAfterResetSms() throws Exception {
    // The stored password is empty, so the login fails and the form asks for one.
    startStored("15550007", "", "pw1");
    AccountForm2 form = Phone.waitFor(AccountForm2.class);
    assertEquals(AccountForm2.MODE_REGISTER, Phone.field(form, "mode"));
    assertEquals("+15550007", RegisterTest.field(form, 0).getString());

    // Forgot password is fired directly through the form, with the password field as its item.
    form.commandAction((Command) Phone.field(form, "forgotPasswordCommand"), form.get(1)); // Forgot password
    assertEquals("New password", Phone.waitFor(Alert.class).getTitle());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // The SMS shows up here as a stdout line, so stdout is captured. It is restored even if the
    // command throws.
    System.setOut(new PrintStream(out, true));
    try {
      Phone.command("Yes");
    } finally {
      System.setOut(stdout);
    }
    assertEquals("SMS to sms://+15550001234567: RESET", out.toString().trim());
    Phone.waitUntil("Request sent", () -> "Request sent".equals(Phone.current().getTitle()));

    RegisterTest.field(form, 1).setString("pw1");
    RegisterTest.save(form);
    Phone.waitFor(ContactListScreen.class);
    assertTrue(AppHost.getConnection().authenticated);
    RegisterTest.saved();
    // Cleared before load, so the password read back must come from the stored record.
    Settings.setPassword("");
    Settings.load();
    assertEquals("pw1", Settings.getPassword());
  }
}

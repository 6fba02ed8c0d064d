package unnamed;

import static org.junit.Assert.*;

import java.util.Map;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

/** A new user registers through the registration form and lands on the contact list. */
public class RegisterTest {
  static TextField field(AccountForm2 form, int i) {
    return (TextField) form.get(i);
  }

  /** The form's Log in button. */
  static void save(AccountForm2 form) throws Exception {
    // Fired with item 3, the Log in button, through the form's own listener.
    form.commandAction((Command) Phone.field(form, "saveCommand"), form.get(3));
  }

  /** From the intro: any key, then the number and password typed into the form. */
  static ContactListScreen register(String phone, String password) throws Exception {
    Phone.waitFor(AboutScreen.class);
    // Any key leaves the intro.
    Phone.key('5');
    AccountForm2 form = Phone.waitFor(AccountForm2.class);
    field(form, 0).setString(phone);
    field(form, 1).setString(password);
    save(form);
    return Phone.waitFor(ContactListScreen.class);
  }

  /** Waits until the form has handled the login: it saves Settings, then leaves the listeners. */
  static void saved() throws Exception {
    // The form stays a connection listener until it has saved Settings, so its leaving marks the
    // save. toArray copies the list, so it can change during the check.
    java.util.Vector<?> listeners = (java.util.Vector<?>) Phone.field(AppHost.getConnection(), "listeners");
    Phone.waitUntil("the form saved", () -> {
      for (Object l : listeners.toArray()) {
        if (l instanceof AccountForm2) return false;
      }
      return true;
    });
  }

  static Object serverUser(String id) throws Exception {
    return ((Map<?, ?>) Phone.field(Phone.server, "users")).get(id);
  }

  @Test
  public void registers() throws Exception {
    Phone.start();
    ContactListScreen list = register("+15551234", "secret");
    assertEquals("15551234", list.ownContact.jid);
    assertEquals("secret", Phone.field(serverUser("15551234"), "password"));
    saved();
    // Cleared first, so load must restore the number from the stored record.
    Settings.setUserName("");
    assertTrue("the account record is stored", Settings.load());
    assertEquals("15551234", Settings.getUserName());
    assertEquals("secret", Settings.getPassword());
    assertTrue(Settings.isLoggedIn());
  }
}

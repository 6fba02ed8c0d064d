/*
 * Starts with no saved account and checks the intro text. An arbitrary key must open the account
 * form in register mode, with a phone-number field prefilled with a plus sign. The stub server
 * must count exactly one greeting.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;
import org.junit.Test;

/** With no account record the intro is shown; any key connects and opens registration. */
public class FirstRunIntroTest {
  @Test
  public void anyKeyLeadsToRegistration() throws Exception {
    Phone.start();
    AboutScreen intro = Phone.waitFor(AboutScreen.class);
    assertTrue(StartSplashTest.text(intro).startsWith("Welcome to Messenger| |Chat with your friends"));
    Phone.key('7');
    AccountForm2 form = Phone.waitFor(AccountForm2.class);
    assertEquals(AccountForm2.MODE_REGISTER, Phone.field(form, "mode"));
    assertEquals("Messenger - Log in", form.getTitle());
    TextField phone = (TextField) form.get(0);
    assertEquals("+", phone.getString());
    assertEquals(TextField.PHONENUMBER, phone.getConstraints());
    assertEquals("the client greeted the server once", 1, Phone.field(Phone.server, "greetings"));
  }
}

package unnamed;

import static org.junit.Assert.*;
import static unnamed.BrowseContactsTest.*;

import java.io.*;
import javax.microedition.lcdui.*;
import org.junit.Test;

/** Menu 1 → ContactEditForm → Add → ev5 → SMS invite offer → Send. */
public class AddPhoneContactTest {
  @Test
  public void addsANumberAndInvitesBySms() throws Exception {
    ContactListScreen s = start();
    // Must be in place before Send, or the SMS line is printed before it can be kept.
    ByteArrayOutputStream sms = smsOutput();
    menu(1);
    ContactEditForm form = Phone.waitFor(ContactEditForm.class);
    ((TextField) Phone.field(form, "phoneField")).setString("+15550009");
    ((TextField) Phone.field(form, "nameField")).setString("Nina");
    Phone.command("Add");
    Phone.commandWhenShown("Send"); // the SMS offer, after ev5
    assertEquals("Contact added. Invite your friend by SMS:", ((StringItem) form.get(0)).getText());
    Phone.waitFor(ContactListScreen.class);
    // The SMS keeps the plus of the entered number, while the list's jid drops it.
    assertTrue(sms.toString(), sms.toString().contains(
        "SMS to sms://+15550009: Hi Nina! Let's chat for free on Messenger."));
    assertEquals(Phone.list("15550009", "Nina", "", "3"), me.expect(4).tree); // an invited non-user
    Phone.waitUntil("Nina listed", () -> item(s, "15550009") != null);
  }

  /** Standard output, where the SMS stand-in prints, is also kept here from now on. */
  static ByteArrayOutputStream smsOutput() {
    ByteArrayOutputStream copy = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // Every byte goes both to the former output and to the copy. This is never undone, so later
    // output in the same JVM keeps filling the copy.
    System.setOut(new PrintStream(new OutputStream() {
      public void write(int b) {
        out.write(b);
        copy.write(b);
      }
    }, true));
    return copy;
  }
}

/*
 * Sends invitation SMS messages to two kinds of contacts, with each SMS captured from printed
 * output. For a non-user contact, menu 19 sends the SMS at once; for a registered user, menu 54
 * opens a form whose Send writes a personalised text.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.BrowseContactsTest.*;

import org.junit.Test;

/** Menu 19 sends the invitation SMS at once; menu 54 → SendMessageForm → Send. */
public class SmsInviteTest {
  @Test
  public void invitesBySms() throws Exception {
    ContactListScreen s = start();
    java.io.ByteArrayOutputStream sms = AddPhoneContactTest.smsOutput();
    me.send('U', "15550009", "Nina", "");
    // A subscription frame with state 0 for a number that has no account leaves that contact
    // invited, with subscription 3.
    me.send('B', "15550009", 0, ""); // Nina is no user: invited (3)
    new Phone.Peer("15550008", "pw");
    me.send('U', "15550008", "Olga", ""); // a user: asked (5)
    // The wait also needs Nina's subscription to be 3, since menu 19 is chosen on that state.
    Phone.waitUntil("listed", () -> item(s, "15550008") != null && item(s, "15550009") != null
        && ((Contact) item(s, "15550009").contact).subscription == 3);

    focus(s, "15550009");
    menu(19);
    assertTrue(sms.toString(), sms.toString().contains(
        "SMS to sms://+15550009: Hi! Chat with me for free on Messenger: http://wap.example - "));
    assertFalse(Navigator.isPopupShown());

    focus(s, "15550008");
    menu(54);
    SendMessageForm form = Phone.waitFor(SendMessageForm.class);
    Phone.command("Send");
    Phone.waitFor(ContactListScreen.class);
    // The expected text holds a literal backslash followed by n, not a line break.
    assertTrue(sms.toString(), sms.toString().contains("SMS to sms://+15550008: Hi Olga! Chat with me"
        + " for free on Messenger. \\nhttp://wap.messenger.example"));
  }
}

package unnamed;

import static org.junit.Assert.*;
import static unnamed.BrowseContactsTest.*;

import org.junit.Test;

/** Event 7 → ConfirmScreen accept / decline; event 20 → removal; the event 4 notices (removed, declined). */
public class AuthorizationRequestTest {
  @Test
  public void answersRequests() throws Exception {
    ContactListScreen s = start();
    Phone.Peer kate = asks("15550002", ""); // a user without a nick, listed by number
    Phone.command("Accept");
    // Accepting sends Kate an event 4 with the user's own entry, status 0.
    assertEquals(Phone.list(ME, "Me", "", "0"), kate.expect(4).tree);
    Phone.waitUntil("Kate online", () -> item(s, "15550002") != null
        && item(s, "15550002").contact.statusCode == 0);
    assertEquals("15550002", item(s, "15550002").contact.getDisplayName());

    Phone.Peer lena = asks("15550004", "Lena");
    Phone.command("Decline");
    // Declining answers with event 20 that names the user, and Lena is never listed.
    assertEquals(Phone.list(ME), lena.expect(20).tree);
    assertNull(item(s, "15550004"));
    dismiss();

    kate.send('D', ME); // Kate removes the user: ev20, the client removes her too, ev4 says so
    Phone.waitUntil("notice", () -> Navigator.getPopup() instanceof TimedAlertScreen);
    assertEquals("15550002 removed you from their contact list.", popupText());
    Phone.waitUntil("Kate gone", () -> item(s, "15550002") == null);
    dismiss();

    // Here the user is the one asking: 'U' and 'B' from the second link, then Olga receives event
    // 7.
    Phone.Peer olga = new Phone.Peer("15550005", "pw"); // the user asks Olga, who declines
    me.send('U', "15550005", "Olga", "");
    me.send('B', "15550005", 0, "");
    olga.expect(7);
    // Olga's 'A' answer leads the client to show the declined notice and drop her from the list.
    olga.send('A', ME, 0);
    Phone.waitUntil("notice", () -> Navigator.getPopup() instanceof TimedAlertScreen);
    assertEquals("Olga declined your contact request.", popupText());
    Phone.waitUntil("Olga gone", () -> item(s, "15550005") == null);
  }

  /** A registered user asks the phone's user for authorization; the request is shown. */
  static Phone.Peer asks(String id, String nick) throws Exception {
    Phone.Peer p = new Phone.Peer(id, "pw");
    // Without 'P' the peer has no nick, so the request names it by number.
    if (!nick.isEmpty()) p.send('P', nick);
    p.send('U', ME, "Me", "");
    p.expect(4);
    p.send('B', ME, 0, "hi");
    p.expect(4); // own entry: asked (5)
    Phone.waitUntil("request", () -> Navigator.getPopup() instanceof ConfirmScreen);
    // The prompt names the nick when one is set, otherwise the number.
    assertEquals((nick.isEmpty() ? id : nick) + " wants to add you as a contact. Allow?", popupText());
    return p;
  }
}

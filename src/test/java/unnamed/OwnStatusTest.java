package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import stubserver.Frame;

public class OwnStatusTest {
  @Test
  public void statusAndMoodReachAnAuthorizedContact() throws Exception {
    ContactListScreen list = Phone.startRegistered("+15550014", "pw");
    Phone.Peer peer = new Phone.Peer("15550114", "pw");
    peer.send('P', "Bob");
    peer.send('A', "15550014", 1); // the peer and the phone's user become mutual contacts
    // Consumes the first type-6 frame, so the next expect(6) sees the status change.
    peer.expect(6);

    GatewayAccountsTest.menu(246, 247); // My status > Away
    Frame f = peer.expect(6);
    // Fields: number, status 2, mood 0.
    assertEquals(Phone.list("15550014", "2", "0"), f.tree);
    assertEquals(2, list.ownContact.statusCode);

    GatewayAccountsTest.menu(246, 235, 236); // My status > Mood > the fourth mood
    f = peer.expect(6);
    // Mood 3 is the fourth, counted from 0.
    assertEquals(Phone.list("15550014", "2", "3"), f.tree);
    assertEquals(3, list.ownContact.mood);
    MenuItem chosen = (MenuItem) ((ActionMenu) Phone.field(Phone.field(Navigator.getPopup(), "subMenu"), "subMenu")).getCurrentItem();
    assertFalse(chosen.isSelectable()); // the current mood cannot be chosen again
  }
}

/*
 * Plays a group room from the phone's side against two peers, where one peer creates the room and
 * the other joins later. The peers write frames through Phone.Peer, and the test checks both the
 * screens and the frames the phone sends back. The three helpers drive popup menus by label.
 * roomMenu first waits for the contact list and for any notice popup to close, then opens Menu,
 * and choose moves the focus with arrow keys before firing OK. Every room action after the chat
 * relies on the contact list being the current screen.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import stubserver.Frame;

/** A room Pat made: invitation, messages both ways, members, invite, rename, leave. */
public class GroupChatJobTest {
  /**
   * ROOM is the room's id: it is the first field of the room frames, and it is also the key under
   * which Cloner caches the room as a Buddy.
   */
  static final String ROOM = "700@c", ME = ChatJobTest.ME;

  /** Moves the popup menu's focus to the row with this label and selects it (the OK command). */
  static void choose(String label) throws Exception {
    // Focus must land on the row before OK is fired, because OK acts on whichever row holds the
    // focus.
    focus(label);
    Phone.command("OK");
  }

  /** Moves the popup menu's focus to the row with this label (arrow keys). */
  static void focus(String label) throws Exception {
    // The popup's rows sit in a private "items" Vector of its layers, so they are read by
    // reflection.
    Menu m = Navigator.getPopup();
    Vector items = (Vector) Phone.field(m.layers, "items");
    // The search skips rows that are not MenuItems; if no MenuItem has this label, the index runs
    // past the end and elementAt throws.
    int target = 0;
    while (!(items.elementAt(target) instanceof MenuItem && ((MenuItem) items.elementAt(target)).label.equals(label))) target++;
    // Each press moves the focus one row; -1 is sent while the target lies above the current row,
    // -2 otherwise, and at most 30 presses are made before the method returns.
    for (int i = 0; i < 30 && m.getCurrentItem() != items.elementAt(target); i++) {
      Phone.key(target < items.indexOf(m.getCurrentItem()) ? -1 : -2);
    }
  }

  static void roomMenu(String label) throws Exception {
    Phone.waitFor(ContactListScreen.class);
    // A notice popup still on screen would take the Menu command instead of the contact list.
    Phone.waitUntil("notices gone", () -> !Navigator.isPopupShown());
    Phone.command("Menu");
    choose(label);
  }

  @Test
  public void chatsInARoom() throws Exception {
    Phone.Peer pat = ChatJobTest.startWithPat();
    Phone.Peer sam = ChatJobTest.addContact("5550002", "Sam");
    ContactListScreen list = AppHost.getContactsScreen();
    // The first peer creates the room "Team" with the phone's user as the only listed member, then
    // joins it itself.
    pat.send('N', ROOM, "Team", Phone.list(ME));
    pat.send('J', ROOM, 0, 0);
    pat.expect(0x17);
    Phone.waitUntil("invitation", () -> Navigator.getPopup() instanceof MergeDialog);
    assertEquals("Pat: Invite to Team", ChatJobTest.text(Navigator.getPopup()));
    Phone.command("Accept");
    // The phone's accept goes out as a 0x17 frame whose second field is 0; leaving the room later
    // sends the same frame with 1.
    assertEquals("[" + ROOM + ", 0, " + ME + "]", pat.expect(0x17).tree.toString());
    // The count of 2 is the phone's user plus the creator; the Buddy only exists once the room is
    // cached.
    Phone.waitUntil("Pat present", () -> Cloner.getContact(ROOM) != null && ((Buddy) Cloner.getContact(ROOM)).onlineCount >= 2);
    Buddy room = (Buddy) Cloner.getContact(ROOM);

    ChatJobTest.open(list, ROOM);
    ChatScreen chat = Phone.waitFor(ChatScreen.class);
    ChatJobTest.type("hello team");
    Phone.command("Send");
    assertEquals("[" + ROOM + ", " + ME + ", hello team]", pat.expect(0x0C).tree.subList(0, 3).toString());
    pat.send('M', ROOM, "welcome");
    // After the reply arrives, the chat shows three layers, and the reply's row is layer 1.
    Phone.waitUntil("reply shown", () -> chat.getLayerCount() == 3);
    assertTrue(ChatJobTest.text(chat.getLayer(1)).matches("Pat \\(.*\\): welcome"));
    Phone.command("Menu");
    choose("Close");
    Phone.waitFor(ContactListScreen.class);
    assertEquals(2, room.onlineCount); // me and Pat

    roomMenu("Members");
    Form members = Phone.waitFor(ListSelectionForm.class);
    assertEquals("Members of Team", members.getTitle());
    assertEquals(2, ((ChoiceGroup) members.get(0)).size());
    Phone.command("Back");

    roomMenu("Invite contacts");
    Form invite = Phone.waitFor(ContactSelectForm.class);
    ChoiceGroup who = (ChoiceGroup) invite.get(0);
    // Only the row labelled Sam is selected; every other row is cleared, so the invite goes to
    // exactly one contact.
    for (int i = 0; i < who.size(); i++) who.setSelectedIndex(i, who.getString(i).equals("Sam"));
    Phone.command("OK");
    // The invitee receives a 0x0A frame carrying the inviter, the room id and the room's current
    // name.
    assertEquals("[" + ME + ", " + ROOM + ", Team]", sam.expect(0x0A).tree.toString());
    sam.send('J', ROOM, 0, 0);
    // The second peer's join frame is what raises the count from 2 to 3.
    Phone.waitUntil("Sam present", () -> room.onlineCount > 2);
    assertEquals(3, room.onlineCount);

    roomMenu("Rename group");
    Form rename = Phone.waitFor(RenameForm.class);
    ((TextField) rename.get(0)).setString("Crew");
    Phone.command("OK");
    // The rename reaches the other member as a 0x0D frame holding the room id and the new name.
    assertEquals("[" + ROOM + ", Crew]", pat.expect(0x0D).tree.toString());

    roomMenu("Leave group");
    Phone.command("Yes");
    assertEquals("[" + ROOM + ", 1, " + ME + "]", pat.expect(0x17).tree.toString());
    // Leaving keeps the room in the cache: its status drops to 1 while it keeps the name set by
    // the rename.
    Phone.waitUntil("offline in room", () -> room.statusCode == 1);
    assertEquals("Crew", room.displayName);
  }
}

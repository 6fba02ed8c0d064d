package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import stubserver.Frame;

/** Chat with a contact, from the contact list through ChatScreen and back. */
public class ChatJobTest {
  static final String ME = "15551234", PAT = "5550001";

  /** The text of a Label (MessageItem, popup rows) or of a Menu's items. */
  static String text(Object o) throws Exception {
    StringBuilder b = new StringBuilder();
    // For a Menu, the items of its layers are read.
    if (o instanceof Menu) o = Phone.field(((Menu) o).layers, "items");
    // Nested lists are walked recursively and the text of every part is joined without separators.
    if (o instanceof Iterable) for (Object x : (Iterable<?>) o) b.append(text(x));
    if (o instanceof Label) for (Object r : ((Label) o).rows) b.append(text(Phone.field(r, "items")));
    if (o instanceof LabelItem) b.append(Phone.field(o, "text"));
    return b.toString();
  }

  /** Registers as ME with PAT as a mutual contact. */
  static Phone.Peer startWithPat() throws Exception {
    Phone.startRegistered("+" + ME, "secret");
    return addContact(PAT, "Pat");
  }

  /** A new user who asked for ME first; then ME adds them as ContactEditForm does (U, then B). */
  static Phone.Peer addContact(String id, String name) throws Exception {
    Phone.Peer peer = new Phone.Peer(id, "secret");
    peer.send('U', ME, "Me", "");
    peer.expect(4);
    // Same order as ContactEditForm: the update first, then the subscription.
    AppHost.getConnection().updateContact(id, name, null);
    AppHost.getConnection().subscribe(id, 0);
    // Waits until the contact is listed and online, with statusCode 0.
    Phone.waitUntil(name + " online", () -> AppHost.getContactsScreen().hasItem(id)
        && ((Contact) Cloner.getContact(id)).statusCode == 0);
    return peer;
  }

  /** Moves the focus of the list to jid's row with the arrow keys (once notices are gone) and presses select. */
  static void open(ContactListScreen list, String jid) throws Exception {
    for (int i = 0; i < 20; i++) {
      // Each step first waits until no popup is shown and the row exists. Keys pressed under a
      // notice would not move the list focus.
      Phone.waitUntil(jid + " listed, notices gone", () -> !Navigator.isPopupShown() && BrowseContactsTest.item(list, jid) != null);
      Item2 top = list.getFocusedLayer();
      if (top instanceof ContactItem && ((ContactItem) top).contact.jid.equals(jid)) {
        Phone.key(-5);
        return;
      }
      // Up (-1) when the target is above the focus, otherwise down (-2). For example, target index
      // 2 and focus index 5 give -1.
      Phone.key(list.indexOfLayer(BrowseContactsTest.item(list, jid)) < list.indexOfLayer(top) ? -1 : -2);
    }
    fail("cannot reach " + jid);
  }

  /** Select on the empty input opens its editor; OK there fills the input. */
  static void type(String s) throws Exception {
    // Select on the empty input line opens a TextBox editor.
    Phone.key(-5);
    Phone.waitFor(TextBox.class).setString(s);
    Phone.command("Ok");
    // The input holds the text only once the editor has closed.
    Phone.waitUntil("editor closed", () -> !(Phone.current() instanceof TextBox));
  }

  @Test
  public void chatsWithAContact() throws Exception {
    Phone.Peer pat = startWithPat();
    ContactListScreen list = AppHost.getContactsScreen();
    open(list, PAT);
    ChatScreen chat = Phone.waitFor(ChatScreen.class);
    type("hello");
    Phone.command("Menu");
    GroupChatJobTest.choose("Insert smiley");
    // The focused smiley's label is read before OK inserts it, so the sent text can be checked.
    String smiley = ((MenuItem) Navigator.getPopup().getCurrentItem()).label;
    Phone.command("OK"); // the focused smiley goes into the input line
    Phone.command("Send");
    Frame f = pat.expect(8);
    assertEquals(ME, f.str(0));
    assertEquals("hello" + smiley, f.str(1));

    pat.send('M', ME, "hi back");
    // Three layers: the sent message at 0 and the reply at 1.
    Phone.waitUntil("reply shown", () -> chat.getLayerCount() == 3);
    assertTrue(chat.getLayer(0) instanceof MessageItem);
    assertTrue(text(chat.getLayer(0)).endsWith("hello")); // the smiley is drawn as an image
    // The reply row reads as the name, something in parentheses, a colon and the text.
    assertTrue(text(chat.getLayer(1)), text(chat.getLayer(1)).matches("Pat \\(.*\\): hi back"));

    // ContactMenu opens with Close (4) focused; select closes the chat.
    Phone.command("Menu");
    Phone.command("OK");
    Phone.waitFor(ContactListScreen.class);
    pat.send('M', ME, "are you there?");
    Contact c = (Contact) Cloner.getContact(PAT);
    // A message while the chat is closed raises the unread count and leaves the list in front.
    Phone.waitUntil("unread count", () -> c.unreadCount == 1);
    assertSame(list, Phone.current());
    // History keeps all three messages: the sent one, "hi back" and "are you there?".
    assertEquals(3, Cloner.getHistory(PAT).length);
  }
}

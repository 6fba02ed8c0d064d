package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

/** Browsing the contact list, and the helpers of the contact-list tests. */
public class BrowseContactsTest {
  static final String ME = "15551234";
  /**
   * Set by start. friend, assertGroup and the tests expect frames on this link.
   */
  static Phone.Peer me; // the phone's user on a second link, as another device would be

  static ContactListScreen start() throws Exception {
    // The phone registers with a leading "+". The server and jids use the number without it.
    ContactListScreen s = Phone.startRegistered("+" + ME, "secret");
    me = new Phone.Peer(ME, "secret");
    return s;
  }

  /** A registered user who becomes a mutual, online contact of the phone's user. */
  static Phone.Peer friend(String id, String nick, String group) throws Exception {
    // The peer adds ME first and its event 4 is awaited. Only then does ME add and subscribe, so
    // the contact is mutual and shows online.
    Phone.Peer p = new Phone.Peer(id, "pw");
    p.send('P', nick);
    p.send('U', ME, "Me", "");
    p.expect(4);
    me.send('U', id, nick, group);
    me.send('B', id, 0, "");
    ContactListScreen s = AppHost.getContactsScreen();
    Phone.waitUntil(nick, () -> item(s, id) != null && item(s, id).contact.statusCode == 0);
    // Adding the contact and its coming online each send ME an event 4. Both are taken so later
    // expects start clean.
    me.expect(4);
    me.expect(4);
    dismiss(); // "... accepted your contact request."
    return p;
  }

  static ContactItem item(ContactListScreen s, String jid) {
    for (int i = 0; i < s.getLayerCount(); i++) {
      // Linear scan of the list's layers. Null when the contact is hidden, folded away or absent.
      if (s.getLayer(i) instanceof ContactItem && is(s.getLayer(i), jid)) return (ContactItem) s.getLayer(i);
    }
    return null;
  }

  static boolean is(Item2 it, String jidOrGroup) {
    // Contacts match by jid, and groups are FileItems matched by label.
    return it instanceof ContactItem ? ((ContactItem) it).contact.jid.equals(jidOrGroup)
        : it instanceof FileItem && ((FileItem) it).label.equals(jidOrGroup);
  }

  /** Closes the notices (TimedAlertScreen) with key 3. */
  static void dismiss() throws Exception {
    // At most 10 presses. Stops as soon as the top popup is no longer a notice.
    for (int i = 0; i < 10 && Navigator.getPopup() instanceof TimedAlertScreen; i++) Phone.key('3');
  }

  /** Moves the focus with the down/up keys onto this contact or group. */
  static void focus(ContactListScreen s, String jidOrGroup) throws Exception {
    // Up to 20 moves down, then up to 20 up, so a target on either side of the focus is reached.
    // The assert fails otherwise.
    for (int i = 0; i < 20 && !is(s.getFocusedLayer(), jidOrGroup); i++) Phone.key(-2);
    for (int i = 0; i < 20 && !is(s.getFocusedLayer(), jidOrGroup); i++) Phone.key(-1);
    assertTrue(jidOrGroup, is(s.getFocusedLayer(), jidOrGroup));
  }

  /** Opens the list's menu (soft key) and picks each step, an action id, label id or label, with down keys and 3. */
  static void menu(Object... path) throws Exception {
    Phone.command("Menu");
    ActionMenu m = (ActionMenu) Navigator.getPopup();
    assertTrue(m instanceof PresenceOptionsScreen);
    for (Object step : path) {
      MenuItem item = null;
      // Up to 40 rows. A String step matches the label, and an Integer step matches the id or its
      // localized label.
      for (int i = 0; i < 40; i++) {
        item = m.getCurrentItem() instanceof MenuItem ? (MenuItem) m.getCurrentItem() : null;
        if (item != null && (step instanceof String ? item.label.equals(step) : item.id == (Integer) step
            || item.label.equals(Localization.getString((Integer) step)))) break;
        Phone.key(-2);
      }
      // Key 3 selects. The chosen item's submenu, if any, is searched for the next step.
      Phone.key('3');
      m = item.subMenu;
    }
  }

  /** The text of the newest popup. */
  static String popupText() throws Exception {
    java.util.Vector popups = (java.util.Vector) Phone.field(Navigator.class, "popups");
    // Each entry of Navigator's popups is an array whose first element is the Menu.
    Menu p = (Menu) ((Object[]) popups.lastElement())[0];
    String text = "";
    // Words of every row are joined with single spaces.
    for (Object row : (java.util.Vector) Phone.field(p.layers.get(0), "rows")) {
      for (Object word : (java.util.Vector) Phone.field(row, "items")) text += " " + Phone.field(word, "text");
    }
    return text.trim();
  }

  @Test
  public void browsesTheList() throws Exception {
    ContactListScreen s = start();
    friend("15550002", "Kate", "Work");
    me.send('U', "15550003", "Jim", "");
    me.send('U', "15550004", "Dan", "");
    Phone.waitUntil("Jim", () -> item(s, "15550003") != null && item(s, "15550004") != null);

    // own-status header: the user's own entry, online
    assertSame(s.ownContact, Phone.field(Phone.field(s, "statusItem"), "contact"));
    assertEquals(0, s.ownContact.statusCode);

    // multi-tap: 5 gives j (Jim), a second quick 5 gives k (Kate)
    focus(s, "144");
    Phone.key('5');
    assertTrue(is(s.getFocusedLayer(), "15550003"));
    Phone.key('5');
    assertTrue(is(s.getFocusedLayer(), "15550002"));
    Phone.key('3'); // another key at once starts at its own first letter: d (Dan)
    assertTrue(is(s.getFocusedLayer(), "15550004"));

    // selecting a group folds it, selecting it again unfolds it
    focus(s, "Work");
    Phone.key(-5);
    // A folded group hides its contacts from the layers.
    assertFalse(((FileItem) s.getFocusedLayer()).expanded);
    assertNull(item(s, "15550002"));
    Phone.key(-5);
    assertNotNull(item(s, "15550002"));

    // key 0 hides the offline contact and shows it again
    Phone.key('0');
    assertNull(item(s, "15550003"));
    assertNotNull(item(s, "15550002"));
    Phone.key('0');
    assertNotNull(item(s, "15550003"));
  }
}

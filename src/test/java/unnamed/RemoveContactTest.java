/*
 * Removes a contact through its menu entry 5 and a Yes on the confirmation. The test then checks
 * that the removed peer is told, that the own account's connection gets the matching frame, and
 * that the row leaves the list.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.BrowseContactsTest.*;

import org.junit.Test;

/** A contact's menu 5 → ProfileScreen confirm → removed here and at the server. */
public class RemoveContactTest {
  @Test
  public void removesAContact() throws Exception {
    ContactListScreen s = start();
    Phone.Peer kate = friend("15550002", "Kate", "");
    focus(s, "15550002");
    menu(5);
    assertEquals("Delete Kate from your contacts?", popupText());
    Phone.command("Yes");
    // The removed contact receives a type-20 frame naming the phone's user.
    assertEquals(Phone.list(ME), kate.expect(20).tree);
    // The own account's connection gets a type-4 frame whose fourth field is "4".
    assertEquals("4", me.expect(4).str(3));
    Phone.waitUntil("Kate gone", () -> item(s, "15550002") == null);
    // No popup remains once the row is gone.
    assertFalse(Navigator.isPopupShown());
  }
}

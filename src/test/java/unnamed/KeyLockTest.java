/*
 * Checks the two contact-list hot keys: * toggles a keypad lock, during which keys only bring a
 * hint and commands are ignored, and # toggles silent mode, each change announced in a popup.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.BrowseContactsTest.*;
import org.junit.Test;

/** Key * locks the keypad (commands and keys are refused), # switches silent mode. */
public class KeyLockTest {
  @Test
  public void locksAndSilences() throws Exception {
    Phone.startRegistered("+" + ME, "secret");
    // dismiss clears the startup popup, so the * press reaches the contact list.
    dismiss();
    Phone.key('*');
    assertEquals("Keypad locked", popupText());
    Phone.key('0');
    assertEquals("The keypad is locked. Press * to unlock.", popupText());
    // Key 0 while locked only brings the hint; the offline-hidden setting stays off.
    assertFalse(SettingsStore.isOfflineHidden());
    Menu shown = Navigator.getPopup();
    Phone.command("Close");
    // While locked, Close leaves the same popup in place.
    assertSame(shown, Navigator.getPopup());

    Phone.key('*');
    assertEquals("Keypad unlocked", popupText());
    dismiss();
    Phone.command("Menu");
    // After unlocking, Menu works again and opens the presence menu.
    assertTrue(Navigator.getPopup() instanceof PresenceOptionsScreen);
    Phone.command("Close");

    Phone.key('#');
    assertEquals("Silent mode on", popupText());
    assertTrue(AppHost.isSilentMode());
    Phone.key('#');
    assertEquals("Silent mode off", popupText());
    assertFalse(AppHost.isSilentMode());
  }
}

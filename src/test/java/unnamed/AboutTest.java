/*
 * Checks that Settings > About opens the About screen, that a key press returns to the same
 * contact list, and that the menu offers no About item once the account is verified.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class AboutTest {
  @Test
  public void aboutOpensFromSettingsAndAnyKeyReturns() throws Exception {
    ContactListScreen list = Phone.startRegistered("+15550024", "pw");
    GatewayAccountsTest.menu(258, 260); // Settings > About
    Phone.waitFor(AboutScreen.class);
    Phone.key('7');
    assertSame(list, Phone.waitFor(ContactListScreen.class));

    Settings.setVerified(true); // the flag that leaves About out of the menu
    // The helper's AssertionError is the expected outcome here; reaching fail means About was
    // still offered.
    try {
      GatewayAccountsTest.menu(258, 260);
    } catch (AssertionError e) {
      assertEquals("no item About", e.getMessage());
      return;
    }
    fail("About shown");
  }
}

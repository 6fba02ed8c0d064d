/*
 * Registers, picks Exit from the list's menu and answers Yes, then waits until the emulator no
 * longer holds a ClientMidlet, which is what destroyed() tests. The client must have dropped its
 * connection, and the server must close every session of the user.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Menu Exit → ClearDialog "Exit?" → Yes → shutdown → the MIDlet is destroyed. */
public class ExitTest {
  static boolean destroyed() {
    return !(MIDletBridge.getCurrentMIDlet() instanceof ClientMidlet);
  }

  @Test
  public void exitFromMenu() throws Exception {
    Phone.start();
    RegisterTest.register("+15551234", "pw");
    Phone.command("Menu");
    AccountSettingsTest.pick("Exit");
    ClearDialog dialog = (ClearDialog) Navigator.getPopup();
    assertEquals("Exit?|", StartSplashTest.text(dialog.layers.get(0)));
    Phone.command("Yes");
    Phone.waitUntil("MIDlet destroyed", ExitTest::destroyed);
    assertNull(AppHost.getConnection());
    List<?> links = (List<?>) Phone.field(RegisterTest.serverUser("15551234"), "sessions");
    Phone.waitUntil("link closed at the server", links::isEmpty);
  }
}

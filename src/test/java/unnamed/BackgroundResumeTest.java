/*
 * Drives the MIDlet through the emulator's MIDletAccess: a pause and resume while the splash is
 * up, then registration, then a second pause. A peer's message must still arrive and be stored as
 * unread history while paused. The resume must return to the very same list screen. The
 * connection's timeoutSuspended flag and AppHost's private paused field are read to check each
 * state.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** pauseApp suspends (also in the splash); messages still come in; startApp resumes. */
public class BackgroundResumeTest {
  @Test
  public void pauseReceiveResume() throws Exception {
    Phone.start();
    MIDletAccess app = MIDletBridge.getMIDletAccess();
    app.pauseApp(); // an incoming call during the splash
    app.startApp();
    ContactListScreen list = RegisterTest.register("+15551234", "pw");
    Phone.Peer peer = new Phone.Peer("15550001", "pw");

    app.pauseApp();
    // The timeout is suspended while paused, yet the link still takes in the peer's message below.
    assertTrue(AppHost.getConnection().timeoutSuspended);
    assertEquals(true, Phone.field(AppHost.class, "paused"));
    peer.send('M', "15551234", "hello");
    Phone.waitUntil("message taken in", () -> Cloner.getContact("15550001").unreadCount == 1);
    assertEquals("hello", Cloner.getHistory("15550001")[0].text);

    app.startApp();
    assertFalse(AppHost.getConnection().timeoutSuspended);
    assertEquals(false, Phone.field(AppHost.class, "paused"));
    assertSame(list, Phone.current());
  }
}

/*
 * Stops the stub server so the first connection fails, then checks the help InfoScreen and that
 * the HTTP fallback left an HttpSender in place. It restarts the server and retries, expecting a
 * socket link and the account form. A later outage shows the InfoScreen again, and Exit must
 * destroy the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Unreachable (socket, then HTTP) → InfoScreen; Retry → socket; later failure → Exit. */
public class ConnectionTroubleTest {
  @Test
  public void unreachableRetryExit() throws Exception {
    Phone.start();
    Phone.server.stop();
    Phone.waitFor(AboutScreen.class);
    // A key on the intro starts the connection attempt that fails here.
    Phone.key('5');
    InfoScreen info = Phone.waitFor(InfoScreen.class);
    assertEquals("Connection problem| |Messenger could not connect.|Get the connection settings|"
        + "for your phone?|Error|Connection refused|", StartSplashTest.text(info));
    assertTrue("the socket failed, then HTTP was tried", AppHost.getConnection() instanceof HttpSender);

    Phone.server = HttpFallbackTest.restart(143, 80);
    Phone.command("Retry");
    Phone.waitFor(AccountForm2.class);
    assertTrue(AppHost.getConnection() instanceof SocketConnectionThread);
    assertEquals("the socket worked, so it is kept", 0, Settings.getConnectionType());

    Phone.server.stop();
    Phone.waitFor(InfoScreen.class);
    Phone.command("Exit");
    Phone.waitUntil("MIDlet destroyed", ExitTest::destroyed);
  }
}

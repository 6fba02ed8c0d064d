package unnamed;

import static org.junit.Assert.*;

import java.util.Map;
import org.junit.Test;
import stubserver.ImServer;

/** Rule: a refused socket (1002) on the first connection makes the client fall back to HTTP. */
public class HttpFallbackTest {
  /** A new server on these ports, once the stopped one's listening sockets are really closed. */
  static ImServer restart(int tcpPort, int httpPort) throws Exception {
    // A just-stopped server's ports can stay bound for a while. This tries 51 times, 100 ms apart
    // (about 5 s), then rethrows.
    for (int i = 0; ; i++) {
      try {
        return ImServer.start(Phone.HOST, tcpPort, httpPort);
      } catch (java.net.BindException e) {
        if (i == 50) throw e;
        Thread.sleep(100);
      }
    }
  }

  @Test
  public void refusedSocketFallsBackToHttp() throws Exception {
    Phone.start();
    Phone.server.stop();
    // TCP port 0 leaves the client's socket port unserved, so its first connection is refused.
    Phone.server = restart(0, 80); // HTTP on 80, nothing on 143
    ContactListScreen list = RegisterTest.register("+15551234", "pw");
    assertTrue(AppHost.getConnection() instanceof HttpSender);
    assertTrue(AppHost.getConnection().authenticated);
    assertFalse(((Map<?, ?>) Phone.field(Phone.server, "httpSessions")).isEmpty());
    RegisterTest.saved();
    // Cleared in memory before load, so the 1 can only come from the stored settings.
    Settings.setConnectionType(-1);
    Settings.load();
    assertEquals("HTTP is remembered for the next start", 1, Settings.getConnectionType());
  }
}

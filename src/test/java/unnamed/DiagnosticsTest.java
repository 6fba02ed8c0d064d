/*
 * Opens the diagnostics popup from a registered phone's settings menu. It checks that the popup
 * names traffic, transport, device, memory and version, after confirming the connection has
 * counted bytes in both directions. Key 3 must close the popup and leave none open.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DiagnosticsTest {
  @Test
  public void diagnosticsPopupShowsTrafficTransportDeviceMemoryVersion() throws Exception {
    Phone.startRegistered("+15550025", "pw");
    GatewayAccountsTest.menu(258, 261); // Settings > Diagnostics
    Phone.waitUntil("popup", () -> Navigator.getPopup() instanceof DiagnosticsScreen);
    String text = GatewayAccountsTest.text(Navigator.getPopup());
    assertTrue(AppHost.getConnection().bytesSent > 0 && AppHost.getConnection().bytesReceived > 0);
    for (String shown : new String[] {"Sent: ", "Received: ", "Connection: Socket",
        "Phone: MicroEmulator", "Free memory: ", "Total memory: ", "Version: 1.0.0"}) {
      assertTrue(text, text.contains(shown));
    }
    Phone.key('3');
    assertNull(Navigator.getPopup());
  }
}

package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

/** startApp shows the splash; 2 s later initialize loads all and shows the intro. */
public class StartSplashTest {
  /** The text lines of a label, or of a canvas's labels, joined by '|'. */
  static String text(Object screen) throws Exception {
    StringBuilder b = new StringBuilder();
    if (screen instanceof Label) {
      for (Object row : ((Label) screen).rows) {
        for (Object item : (Vector) Phone.field(row, "items")) {
          b.append(Phone.field(item, "text")).append('|');
        }
      }
    } else {
      // Anything that is not a Label is taken as a BaseCanvas; any other screen type fails the
      // cast.
      BaseCanvas c = (BaseCanvas) screen;
      for (int i = 0; i < c.getLayerCount(); i++) {
        b.append(c.getLayer(i) instanceof Label ? text(c.getLayer(i)) : "");
      }
    }
    return b.toString();
  }

  @Test
  public void splashThenIntro() throws Exception {
    long start = System.currentTimeMillis();
    Phone.start();
    // Read the splash at once; the intro replaces it after 2 s.
    LoadingScreen splash = (LoadingScreen) Phone.current();
    assertEquals("1.0.0", AppHost.getVersion());
    Phone.waitFor(AboutScreen.class);
    // initialize runs 2 s after startApp, so the intro cannot appear sooner.
    assertTrue(System.currentTimeMillis() - start >= 2000);
    // initialize went through all its steps on the splash: title, then the last status line
    assertEquals("Messenger|Loading chat history...|", text(splash));
    assertFalse("no account yet, so no connection", AppHost.getConnection().shouldConnect);
    assertEquals(0, Phone.field(Phone.server, "greetings"));
  }
}

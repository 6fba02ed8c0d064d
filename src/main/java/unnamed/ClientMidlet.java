/*
 * MIDlet entry point that forwards each lifecycle callback to AppHost: the constructor creates it
 * with this MIDlet, and start, pause and destroy become static calls.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class ClientMidlet extends MIDlet {
  public ClientMidlet() {
    new AppHost(this);
  }

  protected void startApp() {
    AppHost.startUp();
  }

  protected void pauseApp() {
    AppHost.suspend();
  }

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    AppHost.requestDestroy(unconditional);
  }
}

package unnamed;

import java.util.TimerTask;

/**
 * Closes a popup when its timer runs out, as a closing key press would.
 */
public final class DismissTask extends TimerTask {
    private Menu popup;

    public DismissTask(Menu popup) {
        this.popup = popup;
    }

    public final void run() {
        // Runs on the Timer thread.
        this.popup.parent.dismissPopup();
    }
}

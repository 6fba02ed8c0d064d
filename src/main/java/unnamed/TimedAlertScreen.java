package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;

/**
 * Alert popup that automatically disappears after
 * a timeout.
 */
public final class TimedAlertScreen extends Menu
{
    /**
     * Created only in onShow when durationMs is positive. It stays null before that.
     */
    public Timer timer;
    public int durationMs;

    /**
     * The default auto-dismiss delay is 3000 ms.
     */
    public TimedAlertScreen(
        Screen parent,
        String message)
    {
        // Create base menu
        super(parent, false);

        // Add message
        setMessage(message, 3000);
    }

    public TimedAlertScreen(
        Screen parent,
        String message,
        int durationMs)
    {
        // Create base menu
        super(parent, false);

        // Add message
        setMessage(message, durationMs);
    }

    /**
     * Any key cancels the pending auto-dismiss. After that only a key press closes the popup: 3, 1
     * or fire. Other keys go to the parent.
     */
    public final void handleEvent(int keyCode)
    {
        // Reset timer
        if (this.timer != null)
        {
            this.timer.cancel();
        }

        // Exit screen
        if (   keyCode == Canvas.KEY_NUM3
            || this.parent.getGameAction(keyCode) == Canvas.FIRE)
        {
            this.parent.dismissPopup();
        }
        else if (keyCode == Canvas.KEY_NUM1)
        {
            this.parent.dismissPopup();
        }
        else
        {
            this.parent.onAction(keyCode);
        }
    }

    public final void onShow()
    {
        // Play sound effect
        if (!AppHost.isSilentMode())
        {
            AlertType.INFO.playSound(AppHost.getDisplay());
        }

        // Start timer
        if (this.durationMs > 0)
        {
            // A new Timer is made on each show and runs DismissTask once after durationMs. A
            // duration of zero or less keeps the popup until a key closes it.
            this.timer = new Timer();
            this.timer.schedule(new DismissTask(this),
                                this.durationMs);
        }
    }

    /**
     * A change to an item also stops auto-dismiss.
     */
    public final void onItemChanged(Item2 item)
    {
        // Reset timer
        if (this.timer != null)
        {
            this.timer.cancel();
        }
    }

    /**
     * Common code to setup screen message.
     */
    private void setMessage(String message, int durationMs)
    {
        // Create alert label
        Label label = new Label(this, 0x524848);
        label.addText(message);
        this.addItem(label);

        // Remember timeout value
        this.durationMs = durationMs;
    }
}

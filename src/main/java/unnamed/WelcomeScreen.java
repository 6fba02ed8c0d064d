/*
 * Popup showing a single localized welcome text.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Popup window displaying a message.
 */
public final class WelcomeScreen extends Menu
{
    public WelcomeScreen(Screen parent)
    {
        // Create popup
        super(parent, false);

        // Create message label
        Label welcomeLabel = new Label(this, 0x524848);
        welcomeLabel.addText(Localization.getString(195));
        this.addItem(welcomeLabel);
    }

    /**
     * Key 3 or FIRE opens ProfileForm and then dismisses the popup. Key 1 only dismisses it, and
     * any other key is passed on to the parent screen.
     */
    public final void handleEvent(int keyCode)
    {
        if (   keyCode == Canvas.KEY_NUM3
            || this.parent.getGameAction(keyCode) == Canvas.FIRE)
        {
            // Show profile form
            AppHost.getDisplay()
                   .setCurrent(new ProfileForm());

            // Exit screen
            this.parent.dismissPopup();
        }
        else if (keyCode == Canvas.KEY_NUM1)
        {
            // Exit screen
            this.parent.dismissPopup();
        }
        else
        {
            this.parent.onAction(keyCode);
        }
    }

    public final void onItemChanged(Item2 item)
    {
        // Do nothing
    }
}

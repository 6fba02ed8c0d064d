package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Startup screen that is displayed while loading
 * resources.
 */
public final class LoadingScreen extends BaseCanvas
{

    // Screen proportions
    private int splashHeight = 0;
    /**
     * Fixed logo height used in layout instead of a measured one.
     */
    private int logoHeight = 64;

    // Screen labels
    private Font font;
    private Label titleLabel;
    private Label statusLabel;

    // Areas
    private EmptyItem titleArea;
    private EmptyItem statusArea;

    // Timer to display text
    private Timer timer;

    /**
     * Constructor of screen class.
     */
    public LoadingScreen(boolean atStartUp)
    {
        // Create base panel
        super(true);

        // Compose splash image
        Image logo = Patterns.getImage(8);
        // The splash is clipped to the screen size. Image 7 is drawn after the logo, so it lies on
        // top.
        Image splash = Image.createImage(
            Math.min(logo.getWidth(), this.getWidth()),
            Math.min(logo.getHeight(), this.getHeight()));
        Graphics g = splash.getGraphics();
        g.drawImage(logo, splash.getWidth() / 2, splash.getHeight() / 2, Graphics.HCENTER|Graphics.VCENTER);
        g.drawImage(Patterns.getImage(7), splash.getWidth() / 2, splash.getHeight() / 2, Graphics.HCENTER|Graphics.VCENTER);

        // Set theme
        Style style = this.getTheme();
        style.paddings[0] = style.paddings[2] = 2;
        style.background.fillColor = 0xFFFFFF;
        style.background.tileImage = splash;
        style.background.anchor = Graphics.HCENTER|Graphics.VCENTER;

        // Compute areas dimensions
        this.splashHeight = splash.getHeight();
        // The margins center the splash. For a 240-pixel screen and a 176-pixel splash, each side
        // gets 32. Math.max keeps the margins at least 0.
        style.margins[0] = style.margins[2] = Math.max(
            0, (this.getWidth() - splash.getWidth()) / 2);
        style.margins[1] = style.margins[3] = Math.max(
            0, (this.getHeight() - splash.getHeight()) / 2);

        // Create label with title
        font = Fonts.getStyledFont(splash.getHeight() / 10, Font.STYLE_BOLD);
        titleLabel = new Label(this, 0x524848);
        titleLabel.addText(
            Localization.getString(166),
            Graphics.HCENTER,
            font);

        // Add title item
        titleArea = new EmptyItem(this, Math.max((this.splashHeight - logoHeight) / 4 - titleLabel.height / 2, 5));
        // The title spacer is (splashHeight - 64) / 4 minus half the label height, with a minimum
        // of 5. A 200-pixel splash and a 20-pixel label give 136 / 4 - 10 = 24.
        this.addLayer(titleArea);

        // Create timer
        if (atStartUp)
        {
            // Only when atStartUp is true: after 2000 ms, on the timer thread, the title is added
            // and initialization starts. Otherwise neither happens here.
            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                private final LoadingScreen screen;

                {
                    screen = LoadingScreen.this;
                }

                public final void run()
                {
                    // The one task has run: the timer's thread ends
                    screen.timer.cancel();

                    // Add title label
                    screen.addLayer(screen.titleLabel);

                    // Start application initialization
                    AppHost.initialize();
                }
            }, 2000L);
        }
    }

    public final Display getDisplay()
    {
        return AppHost.getDisplay();
    }

    public final void onAction(int keyCode)
    {
        // Do nothing
    }

    public final void onLayerSelected(Item2 item)
    {
        // Do nothing
    }

    /**
     * The first call adds the spacer and the label. Later calls only replace the text.
     */
    public final void setStatus(String status)
    {
        // Create label if needed
        if (statusLabel == null)
        {
            // Add status item
            statusArea = new EmptyItem(this, 0);
            this.addLayer(statusArea);

            // Add label
            statusLabel = new Label(this, 0x524848);
            statusLabel.addText(" ");
            this.addLayer(statusLabel);
        }

        // Display message
        statusLabel.clear(false);
        // The spacer is recomputed after the text changes, so the new label height counts. The
        // smaller of two values is taken. Example: splash 200, title 20, status 20, spacer 24
        // gives min(68 + 64 - 20, 200 - 24 - 40 - 5) = 112.
        statusLabel.addText(
            status,
            Graphics.HCENTER);

        // Reposition areas
        statusArea.height = Math.min(
            (this.splashHeight - this.logoHeight) / 2 + this.logoHeight
            - this.titleLabel.height / 2 - this.statusLabel.height / 2,
            this.splashHeight - this.titleArea.height - this.titleLabel.height
            - this.statusLabel.height - 5);
    }
}

/*
 * Shows a camera viewfinder, takes one photo, re-encodes it and offers it for sending, with a menu
 * to retake it or leave. One PlayerTask is run on a new thread twice per capture. The first run
 * finds a capture player and shows live video. The next run, started by select, takes the
 * snapshot, closes the player and shows the re-encoded image. The player field and the task's
 * VideoControl carry state between those runs, hasPendingAction decides what a select press does,
 * and results leave through the CommandListener as BACK or OK commands.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class AudioPreviewScreen extends BaseCanvas implements CommandListener, ResultCallback {

    // The first run opens the viewfinder, the next run takes the snapshot.
    class PlayerTask implements Runnable {
        /**
         * The owning screen: the video is drawn on it, and its bounds and repaints are used.
         */
        private BaseCanvas screen;
        /**
         * Set by the viewfinder run and read by the snapshot run, then cleared.
         */
        private VideoControl videoControl;
        /**
         * Progress bar that exists only while the snapshot is being re-encoded.
         */
        private TextItem textItem;

        PlayerTask() {
            this.screen = AudioPreviewScreen.this;
        }

        public final void run() {
            String[] types;
            // A null player means no viewfinder is open, so this run opens one; otherwise it is
            // the snapshot run.
            if (AudioPreviewScreen.this.player == null) {
                try {
                    // Each locator is tried in turn and the first one that createPlayer accepts is
                    // kept; failures are skipped. If none works, the run returns with player still
                    // null and the starting text still shown.
                    types = Device.getCaptureLocators();
                    for (int i = 0; AudioPreviewScreen.this.player == null && i < types.length; i++) {
                        try {
                            AudioPreviewScreen.this.player = Manager.createPlayer(types[i]);
                        } catch (Exception e) {
                        }
                    }
                    if (AudioPreviewScreen.this.player != null) {
                        // The info label is removed and the background blackened so only the video
                        // shows.
                        AudioPreviewScreen.this.removeLayer(AudioPreviewScreen.this.infoLabel);
                        AudioPreviewScreen.this.style.background.fillColor = 0;
                        this.screen.clearOnPaint = true;
                        AudioPreviewScreen.this.player.realize();
                        this.videoControl = (VideoControl) AudioPreviewScreen.this.player
                                .getControl("VideoControl");
                        this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this.screen);
                        int[] bounds = this.screen.getBounds();
                        // The scale is a whole percentage that fits both sides inside the bounds
                        // less 2 pixels while keeping the source shape. For bounds 176x200 and a
                        // 320x240 source, 174*100/320 = 54 and 198*100/240 = 82, so 54% gives a
                        // 172x129 display.
                        int percentage = Math.min(
                                ((bounds[2] - 2) * 100) / this.videoControl.getSourceWidth(),
                                ((bounds[3] - 2) * 100) / this.videoControl.getSourceHeight());
                        this.videoControl.setDisplaySize(
                                (this.videoControl.getSourceWidth() * percentage) / 100,
                                (this.videoControl.getSourceHeight() * percentage) / 100);
                        // Centres the video inside the bounds plus a one-pixel border and never
                        // places it at a negative coordinate. With the numbers above, x is
                        // bounds[0] + 1 + (176 - 172) / 2 = bounds[0] + 3.
                        this.videoControl.setDisplayLocation(
                                Math.max(bounds[0] + 1 + ((bounds[2] - this.videoControl.getDisplayWidth()) / 2), 0),
                                Math.max(bounds[1] + 1 + ((bounds[3] - this.videoControl.getDisplayHeight()) / 2), 0));
                        this.videoControl.setVisible(true);
                        AudioPreviewScreen.this.player.start();
                        // A non-null select label sets hasPendingAction, so the next select press
                        // in onSoftKey starts the snapshot run.
                        AudioPreviewScreen.this.setSelectLabel(Localization.getString(314));
                    }
                    return;
                } catch (Exception e2) {
                    AudioPreviewScreen.this.infoLabel.clear(false);
                    AudioPreviewScreen.this.infoLabel.addText(Localization.getString(316) + ": "
                            + e2.getMessage());
                    return;
                }
            }
            VideoControl videoControl = this.videoControl;
            Player player = AudioPreviewScreen.this.player;
            AudioPreviewScreen.this.infoLabel.clear(false);
            try {
                // A failed snapshot leaves the field unchanged; onResult and the constructor
                // leave it null before a capture run, so failure falls through to a plain repaint.
                AudioPreviewScreen.this.snapshot = videoControl.getSnapshot(null);
            } catch (Exception e3) {
                AudioPreviewScreen.this.infoLabel.clear(false);
                AudioPreviewScreen.this.infoLabel.addText(Localization.getString(316) + ": "
                        + e3.getMessage());
            }
            // The viewfinder is torn down whether or not the snapshot worked. The video is hidden,
            // the player closed, the background and info label restored, and select turned off.
            videoControl.setVisible(false);
            this.screen.clearOnPaint = false;
            this.videoControl = null;
            player.close();
            AudioPreviewScreen.this.player = null;
            AudioPreviewScreen.this.style.background.fillColor = 0xfefbe5;
            AudioPreviewScreen.this.addLayer(AudioPreviewScreen.this.infoLabel);
            AudioPreviewScreen.this.setSelectLabel(null);
            if (AudioPreviewScreen.this.snapshot != null) {
                AudioPreviewScreen.this.infoLabel.addText(Localization.getString(
                        312), 1, Fonts.boldFont);
                // The raw snapshot is decoded and then scaled with this screen's width and height
                // fields before it is re-encoded.
                Image image = Image.createImage(AudioPreviewScreen.this.snapshot, 0,
                        AudioPreviewScreen.this.snapshot.length);
                image = ImageSlicer.scaleTo(image, AudioPreviewScreen.this.height,
                        AudioPreviewScreen.this.width);

                int[] bounds = this.screen.getBounds();
                this.textItem = new TextItem(this.screen, 12);
                this.textItem.setBackground(Patterns.getImage(4));
                // The spacer takes half of the height left after the label and the progress bar,
                // which keeps both centred vertically.
                AudioPreviewScreen.this.contentItem.height = (bounds[3]
                        - AudioPreviewScreen.this.infoLabel.height - this.textItem.height) / 2;
                AudioPreviewScreen.this.addLayer(this.textItem);
                // The task is passed to the encoder as its progress receiver. The encoded bytes
                // replace the raw snapshot, so both the size shown and the bytes kept are the
                // re-encoded ones.
                AudioPreviewScreen.this.snapshot = new ImageEncoder().encode(image, 90, this);
                image = Image.createImage(AudioPreviewScreen.this.snapshot, 0,
                        AudioPreviewScreen.this.snapshot.length);
                // Decoded again and scaled to the screen width less 4, for display only.
                image = ImageSlicer.scaleWidth(image, bounds[2] - 4);
                AudioPreviewScreen.this.infoLabel.clear(false);
                AudioPreviewScreen.this.removeLayer(this.textItem);
                ImageItem photoItem = new ImageItem(this.screen, image, 2);
                photoItem.align = 1;
                AudioPreviewScreen.this.infoLabel.addItem(photoItem, false);
                // The size in KB uses integer division, so 20000 bytes shows as 19.
                AudioPreviewScreen.this.infoLabel.addText(Localization.getFormatted(313, new String[]{
                    Integer.toString(image.getWidth()), Integer.toString(image.getHeight()),
                    Integer.toString(AudioPreviewScreen.this.snapshot.length / 1024)}), 1);
                AudioPreviewScreen.this.contentItem.height = (bounds[3]
                        - AudioPreviewScreen.this.infoLabel.height) / 2;
                // Now that snapshot is set, buildMenu creates the menu. Select then shows
                // sendLabel, and it stays inactive if that label is null.
                AudioPreviewScreen.this.buildMenu();
                AudioPreviewScreen.this.setSelectLabel(AudioPreviewScreen.this.sendLabel);
                return;
            }
            // Reached only when no snapshot was taken; any error text appears on this repaint.
            this.screen.requestRepaint();
        }

        /**
         * Releases the camera before the screen is left. It does nothing when no player is open.
         */
        public final void cleanup() {
            if (this.videoControl != null) {
                this.videoControl = null;
            }
            if (AudioPreviewScreen.this.player != null) {
                AudioPreviewScreen.this.player.close();
                AudioPreviewScreen.this.player = null;
            }
        }

        /**
         * Receives encoding progress, since the task is passed to ImageEncoder.encode; textItem is
         * created just before that call.
         */
        public final void setProgress(int i) {
            this.textItem.setProgress(i);
        }
    }

    /**
     * A single instance is reused for every run, so its videoControl survives from the viewfinder
     * run to the snapshot run.
     */
    private PlayerTask playerTask;
    public String sendLabel = null;
    /**
     * Empty spacer above infoLabel. Its height is recomputed whenever the label changes, to keep
     * the label centred.
     */
    private EmptyItem contentItem;
    /**
     * Exists only when mode is 1 or more; otherwise soft keys arrive as Commands.
     */
    private StatusBar statusBar;
    private CommandListener listener;
    private Label infoLabel;
    private Style style;
    /**
     * Written by the task thread and read by the key handlers; it is non-null only while the
     * viewfinder is live.
     */
    private Player player;
    private boolean hasPendingAction;
    public byte[] snapshot;
    /**
     * Non-null only once a snapshot exists. While it is set, the back key opens the menu instead
     * of leaving.
     */
    private ActionMenu actionMenu;
    /**
     * Target size passed to ImageSlicer.scaleTo before re-encoding.
     */
    public int width = 160;
    public int height = 160;

    public AudioPreviewScreen(CommandListener commandListener, int mode, Item2 header) {
        super(mode >= 1);
        this.listener = commandListener;
        if (header != null) {
            setHeader(header);
        }
        this.style = getTheme();
        int[] bounds = getBounds();
        this.infoLabel = new Label(this, 0x524848);
        this.infoLabel.addText(Localization.getString(311), 1);
        // The spacer takes half of the height left under the label, so the label sits centred.
        this.contentItem = new EmptyItem(this, (bounds[3] - this.infoLabel.height) / 2);
        addLayer(this.contentItem);
        addLayer(this.infoLabel);
        if (mode >= 1) {
            this.statusBar = new StatusBar(this);
            ItemStyle itemTheme = this.statusBar.style;
            itemTheme.textColor = 0xffffff;
            itemTheme.background.tileImage = Patterns.getImage(3);
            itemTheme.background.fillColor = 0x084664;
            setFooter(this.statusBar);
        } else {
            setCommandListener(this);
        }
        Navigator.setScreen(this, this.statusBar, Localization.getString(174), null);
        this.playerTask = new PlayerTask();
        // The first run starts at once and opens the viewfinder.
        new Thread(this.playerTask).start();
    }

    public final Display getDisplay() {
        return AppHost.getDisplay();
    }

    public final void onAction(int i) {
        if (!isShown()) {
            return;
        }
        if (this.statusBar != null) {
            // The status bar decides whether the key was its select key; any other key goes to
            // onSoftKey(false) as a back press.
            onSoftKey(this.statusBar.isSelectKey(i));
            return;
        }
        // Without a status bar only FIRE is handled here; the soft keys come through
        // commandAction.
        if (getGameAction(i) == Canvas.FIRE) {
            onSoftKey(true);
        }
    }

    public final void onLayerSelected(Item2 item2) {
    }

    public final void dismissPopup() {
        Navigator.closeDialog();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (!AppHost.isKeypadLocked()) {
            if (Navigator.isPopupShown()) {
                // An open popup receives OK as key 3 and anything else as key 1. MentionAlert
                // treats these as confirm and dismiss, and ActionMenu goes back on key 1.
                Navigator.getPopup().handleEvent(command.getCommandType() == Command.OK ? Canvas.KEY_NUM3 : Canvas.KEY_NUM1);
                return;
            }
            onSoftKey(command.getCommandType() == Command.OK);
        }
    }

    public final void onResult(int i, Object obj) {
        // The ids come from buildMenu: 1 retakes and 0 leaves. The menu is dropped either way.
        Navigator.closeDialog();
        this.actionMenu = null;
        switch (i) {
            case 0:
                this.playerTask.cleanup();
                this.listener.commandAction(new Command("", Command.BACK, 0), this);
                return;
            case 1:
                // Clearing the snapshot makes buildMenu drop the menu. With player null, the
                // restarted task opens a new viewfinder.
                this.snapshot = null;
                buildMenu();
                setSelectLabel(null);
                new Thread(this.playerTask).start();
                return;
            default:
                return;
        }
    }

    /**
     * Select is acted on only while a select label is set; with a live player it starts the
     * snapshot run, otherwise it confirms with a command of type OK.
     */
    private void onSoftKey(boolean select) {
        if (!select) {
            if (this.actionMenu != null) {
                // Once a snapshot exists, back opens the action menu as a dialog instead of
                // leaving.
                Navigator.showDialog(this.actionMenu, Localization.getString(176),
                        Localization.getString(186));
                return;
            }
            this.playerTask.cleanup();
            this.listener.commandAction(new Command("", Command.BACK, 0), this);
        } else if (this.hasPendingAction) {
            if (this.player != null) {
                // Cleared first so that repeated presses during the snapshot run do not start
                // another thread.
                this.hasPendingAction = false;
                new Thread(this.playerTask).start();
                return;
            }
            // With no player left, select confirms the photo: select is turned off and the
            // listener receives an OK command.
            setSelectLabel(null);
            this.listener.commandAction(new Command("", Command.OK, 0), this);
        }
    }

    private void buildMenu() {
        if (this.snapshot != null) {
            this.actionMenu = new ActionMenu(this);
            this.actionMenu.listener = this;
            // The cast holds because the one-argument ActionMenu constructor gives the menu a
            // Theme.
            Theme theme = (Theme) this.actionMenu.getTheme();
            theme.textColor = 0x524848;
            theme.background.fillColor = 0xe0fcfe;
            theme.borderColor = 0x56adc9;
            theme.focusBackground.fillColor = 0x0c6e8e;
            theme.focusBackground.tileImage = Patterns.getImage(4);
            theme.focusBackground.tileFlags = 1;
            theme.focusBackground.anchor = 6;
            theme.lineColor = 0x75d5f6;
            this.actionMenu.addItem(new MenuItem(this.actionMenu, 1, Localization.getString(315), true, null, null));
            this.actionMenu.addItem(new SeparatorItem(this.actionMenu));
            this.actionMenu.addItem(new MenuItem(this.actionMenu, 0, Localization.getString(253), true, null, null));
            Navigator.setLeftCommand(this, Localization.getString(183));
            return;
        }
        // With no snapshot there is no menu, and the left command returns to its starting label.
        this.actionMenu = null;
        Navigator.setLeftCommand(this, Localization.getString(174));
    }

    /**
     * A non-null label also marks that select has something to do.
     */
    private void setSelectLabel(String label) {
        this.hasPendingAction = label != null;
        Navigator.setSelectLabel(this, label);
    }
}

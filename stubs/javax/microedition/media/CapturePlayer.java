/*
 * Stand-in for the phone's camera, which MicroEmulator lacks: the player Manager.createPlayer
 * returns for "capture://video". Only what unnamed.AudioPreviewScreen calls does its work: realize,
 * start and close move the state, and getControl("VideoControl") gives the viewfinder. The
 * viewfinder shows nothing (the area stays as the canvas paints it) and its snapshot is a blank
 * PNG of the source size, 160x120, written by javax.imageio (this runs on the desktop JVM, not on
 * CLDC). Members nothing calls have the plainest body the interface needs.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

final class CapturePlayer implements Player {

    private static final int WIDTH = 160;
    private static final int HEIGHT = 120;

    private final Camera camera = new Camera();
    private int state = UNREALIZED;

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
    }

    /**
     * Goes to STARTED even after close; a JSR-135 Player throws IllegalStateException once closed.
     */
    public void start() {
        state = STARTED;
    }

    public void stop() {
    }

    public void deallocate() {
    }

    public void close() {
        state = CLOSED;
        MIDletBridge.removeMediaPlayer(this);
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-raw";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {camera};
    }

    /** The viewfinder for "VideoControl"; null for any other control. */
    public Control getControl(String type) {
        return type.equals("VideoControl") ? camera : null;
    }

    /** The viewfinder: keeps the display size it is given and takes blank snapshots. */
    private static final class Camera implements VideoControl {
        private int displayWidth = WIDTH;
        private int displayHeight = HEIGHT;

        /**
         * Accepts any mode, argument and repeat call, unlike JSR-135.
         */
        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        /** Nothing is drawn, so the location is not kept. */
        public void setDisplayLocation(int x, int y) {
        }

        /** Nothing is drawn, so there is nothing to show or hide. */
        public void setVisible(boolean visible) {
        }

        public void setDisplaySize(int width, int height) {
            displayWidth = width;
            displayHeight = height;
        }

        public int getSourceWidth() {
            return WIDTH;
        }

        public int getSourceHeight() {
            return HEIGHT;
        }

        public int getDisplayWidth() {
            return displayWidth;
        }

        public int getDisplayHeight() {
            return displayHeight;
        }

        /**
         * Ignores imageType and always gives PNG; JSR-135 throws MediaException for an unsupported
         * encoding.
         */
        public byte[] getSnapshot(String imageType) throws MediaException {
            BufferedImage blank = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(blank, "png", png);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return png.toByteArray();
        }
    }
}

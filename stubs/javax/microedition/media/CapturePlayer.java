/*
 * Stand-in for the phone's camera, which MicroEmulator lacks: the player Manager.createPlayer
 * returns for "capture://video". Its VideoControl shows nothing (the viewfinder area stays as the
 * canvas paints it) and its snapshot is a blank grey PNG of the source size (160x120 unless the
 * locator says "?width=W&height=H"), encoded here with java.util.zip (this runs on the desktop
 * JVM, not on CLDC). Players and controls follow the JSR-135 state rules; listener events are
 * delivered on the calling thread.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

final class CapturePlayer implements Player {

    private static final String LOCATOR = "capture://video";
    private static final int DEFAULT_WIDTH = 160;
    private static final int DEFAULT_HEIGHT = 120;
    private static final int BLANK_RGB = 0x808080;

    static boolean handles(String locator) {
        return locator != null && (locator.equals(LOCATOR) || locator.startsWith(LOCATOR + "?"));
    }

    private final int width;
    private final int height;
    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
    private final Camera camera = new Camera();
    private int state = UNREALIZED;
    private long startedAt;
    private long elapsedMillis;

    CapturePlayer(String locator) throws MediaException {
        int w = DEFAULT_WIDTH;
        int h = DEFAULT_HEIGHT;
        int q = locator.indexOf('?');
        if (q >= 0) {
            String query = locator.substring(q + 1);
            int start = 0;
            while (start <= query.length()) {
                int end = query.indexOf('&', start);
                if (end < 0) {
                    end = query.length();
                }
                String pair = query.substring(start, end);
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    throw new MediaException("malformed parameter in " + locator);
                }
                String key = pair.substring(0, eq);
                if (key.equals("width")) {
                    w = positive(pair.substring(eq + 1), locator);
                } else if (key.equals("height")) {
                    h = positive(pair.substring(eq + 1), locator);
                }
                start = end + 1;
            }
        }
        width = w;
        height = h;
    }

    private static int positive(String value, String locator) throws MediaException {
        try {
            int n = Integer.parseInt(value);
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException e) {
        }
        throw new MediaException("bad size in " + locator);
    }

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void checkRealized() {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
    }

    public synchronized void realize() throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        long time;
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            time = getMediaTime();
        }
        fire(PlayerListener.STARTED, Long.valueOf(time));
    }

    public void stop() throws MediaException {
        long time;
        synchronized (this) {
            checkNotClosed();
            if (state != STARTED) {
                return;
            }
            elapsedMillis += System.currentTimeMillis() - startedAt;
            state = PREFETCHED;
            time = getMediaTime();
        }
        fire(PlayerListener.STOPPED, Long.valueOf(time));
    }

    public void deallocate() {
        synchronized (this) {
            checkNotClosed();
        }
        try {
            stop();
        } catch (MediaException e) {
            // stop of this player does not throw
        }
        synchronized (this) {
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            camera.visible = false;
        }
        MIDletBridge.removeMediaPlayer(this);
        fire(PlayerListener.CLOSED, null);
        listeners.removeAllElements();
    }

    /** Live capture cannot be positioned. */
    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        throw new MediaException("live capture cannot be positioned");
    }

    /** Microseconds spent started. */
    public synchronized long getMediaTime() {
        checkNotClosed();
        long millis = elapsedMillis;
        if (state == STARTED) {
            millis += System.currentTimeMillis() - startedAt;
        }
        return millis * 1000;
    }

    public synchronized int getState() {
        return state;
    }

    /** Live capture has no end. */
    public synchronized long getDuration() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public synchronized String getContentType() {
        checkRealized();
        return "video/x-raw";
    }

    /** Accepted and without effect: live capture does not end, so it never loops. */
    public synchronized void setLoopCount(int count) {
        checkNotClosed();
        if (state == STARTED) {
            throw new IllegalStateException("player started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        checkNotClosed();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        checkNotClosed();
        listeners.removeElement(listener);
    }

    public synchronized Control[] getControls() {
        checkRealized();
        return new Control[] {camera};
    }

    /** The VideoControl for "VideoControl" or its full name; null for any other control. */
    public synchronized Control getControl(String type) {
        if (type == null) {
            throw new IllegalArgumentException("control type null");
        }
        checkRealized();
        if (type.equals("VideoControl")
                || type.equals("javax.microedition.media.control.VideoControl")) {
            return camera;
        }
        return null;
    }

    private void fire(String event, Object data) {
        PlayerListener[] copy;
        synchronized (this) {
            copy = new PlayerListener[listeners.size()];
            listeners.copyInto(copy);
        }
        for (int i = 0; i < copy.length; i++) {
            copy[i].playerUpdate(this, event, data);
        }
    }

    /** The viewfinder: tracks where the video would be shown and takes blank snapshots. */
    private final class Camera implements VideoControl {
        private boolean initialised;
        private int x;
        private int y;
        private int displayWidth = width;
        private int displayHeight = height;
        boolean visible;

        private void checkInitialised() {
            if (!initialised) {
                throw new IllegalStateException("initDisplayMode not called");
            }
        }

        public Object initDisplayMode(int mode, Object arg) {
            synchronized (CapturePlayer.this) {
                if (initialised) {
                    throw new IllegalStateException("display mode already set");
                }
                if (mode != USE_DIRECT_VIDEO) {
                    throw new IllegalArgumentException("unsupported display mode " + mode);
                }
                if (!(arg instanceof Canvas)) {
                    throw new IllegalArgumentException("USE_DIRECT_VIDEO needs a Canvas");
                }
                initialised = true;
                return null;
            }
        }

        public void setDisplayLocation(int x, int y) {
            synchronized (CapturePlayer.this) {
                checkInitialised();
                this.x = x;
                this.y = y;
            }
        }

        public void setVisible(boolean visible) {
            synchronized (CapturePlayer.this) {
                checkInitialised();
                this.visible = visible;
            }
        }

        public void setDisplaySize(int width, int height) throws MediaException {
            synchronized (CapturePlayer.this) {
                checkInitialised();
                if (width < 1 || height < 1) {
                    throw new IllegalArgumentException("display size " + width + "x" + height);
                }
                displayWidth = width;
                displayHeight = height;
            }
        }

        public int getSourceWidth() {
            return width;
        }

        public int getSourceHeight() {
            return height;
        }

        public int getDisplayWidth() {
            synchronized (CapturePlayer.this) {
                checkInitialised();
                return displayWidth;
            }
        }

        public int getDisplayHeight() {
            synchronized (CapturePlayer.this) {
                checkInitialised();
                return displayHeight;
            }
        }

        public byte[] getSnapshot(String imageType) throws MediaException {
            synchronized (CapturePlayer.this) {
                checkNotClosed();
                checkInitialised();
            }
            if (imageType != null && !imageType.equals("encoding=png")
                    && !imageType.startsWith("encoding=png&")) {
                throw new MediaException("unsupported snapshot type: " + imageType);
            }
            try {
                return blankPng(width, height, BLANK_RGB);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
        }
    }

    /** A PNG of one colour: 8-bit RGB, no interlace, every row with filter type 0. */
    static byte[] blankPng(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * width];
        for (int i = 0; i < width; i++) {
            row[1 + 3 * i] = (byte) (rgb >> 16);
            row[2 + 3 * i] = (byte) (rgb >> 8);
            row[3 + 3 * i] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream zlib = new DeflaterOutputStream(pixels);
        for (int i = 0; i < height; i++) {
            zlib.write(row);
        }
        zlib.close();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.writeByte(8); // bit depth
        h.writeByte(2); // colour type: truecolour
        h.writeByte(0); // deflate
        h.writeByte(0); // adaptive filtering
        h.writeByte(0); // no interlace

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}

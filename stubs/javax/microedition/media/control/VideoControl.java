/*
 * Stand-in for the phone's camera viewfinder: javax.microedition.media.control.VideoControl of
 * the Mobile Media API (JSR-135), which MicroEmulator lacks. Only the members the client
 * (unnamed.AudioPreviewScreen) calls; initDisplayMode is declared here because MicroEmulator has
 * no GUIControl. Obtained from the capture player of javax.microedition.media.Manager.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    /** Display mode in which the video is drawn straight onto a Canvas. */
    int USE_DIRECT_VIDEO = 1;

    /**
     * Chooses how the video is shown; may be called once.
     *
     * @param mode {@link #USE_DIRECT_VIDEO}
     * @param arg the javax.microedition.lcdui.Canvas to draw on
     * @return null for USE_DIRECT_VIDEO
     * @throws IllegalStateException if called a second time
     * @throws IllegalArgumentException for an unsupported mode or a non-Canvas argument
     */
    Object initDisplayMode(int mode, Object arg);

    /** Top-left corner of the video on the canvas. */
    void setDisplayLocation(int x, int y);

    /** Shows or hides the video. */
    void setVisible(boolean visible);

    /**
     * Scales the shown video to the given size.
     *
     * @throws IllegalArgumentException if either size is below 1
     */
    void setDisplaySize(int width, int height) throws MediaException;

    /** Width of the source video in pixels. */
    int getSourceWidth();

    /** Height of the source video in pixels. */
    int getSourceHeight();

    /** Width of the shown video in pixels. */
    int getDisplayWidth();

    /** Height of the shown video in pixels. */
    int getDisplayHeight();

    /**
     * Takes a picture of the current frame.
     *
     * @param imageType null for the default, or "encoding=png"
     * @return the encoded image
     * @throws MediaException for an unsupported encoding
     */
    byte[] getSnapshot(String imageType) throws MediaException;
}

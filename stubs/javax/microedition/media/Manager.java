/*
 * Stand-in for the phone's camera: replaces MicroEmulator's javax.microedition.media.Manager
 * (Mobile Media API, JSR-135), whose createPlayer(String) always returns null. It keeps every
 * public member of MicroEmulator's Manager with the same behaviour (sampled and MIDI audio from a
 * stream, tones, empty lists of supported types and protocols) and adds a camera player for
 * "capture://video" (CapturePlayer). It must come before MicroEmulator's jar on the class path.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public Manager() {
    }

    /** Empty, as in MicroEmulator. */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    /** Empty, as in MicroEmulator. */
    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    /** A camera player for "capture://video"; null for any other locator, as in MicroEmulator. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        // Any other locator, null included, gives null here; JSR-135 throws instead.
        if ("capture://video".equals(locator)) {
            Player player = new CapturePlayer();
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    /**
     * As in MicroEmulator: audio/x-wav, audio/basic and audio/mpeg play through Java Sound's
     * sampled audio, audio/midi through its sequencer; any other type gives null.
     */
    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        // A null type throws NullPointerException here; JSR-135 tries to detect the type.
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    /** As in MicroEmulator: plays the note through Java Sound. */
    public static synchronized void playTone(int note, int duration, int volume)
            throws MediaException {
        pcTone.play(note, duration, volume);
    }
}

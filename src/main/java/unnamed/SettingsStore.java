package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Static settings persisted as one record in the RMS store "settings". The dirty flag marks values
 * not yet written.
 */
public final class SettingsStore {
    private static int connectTimeout;
    private static int retryCount;
    private static boolean soundEnabled;
    private static boolean vibrateEnabled;
    private static int fontSize;
    private static int colorScheme;
    private static int language;
    private static boolean dirty;

    static {
        soundEnabled = false;
        vibrateEnabled = true;
        SettingsStore.fontSize = 1;
        SettingsStore.colorScheme = 2;
        language = 1;
        SettingsStore.dirty = false;
    }

    public static int getConnectTimeout() {
        return SettingsStore.connectTimeout;
    }

    public static void setConnectTimeout(final int connectTimeout) {
        SettingsStore.connectTimeout = connectTimeout;
        SettingsStore.dirty = true;
    }

    public static int getRetryCount() {
        return SettingsStore.retryCount;
    }

    public static void setRetryCount(final int retryCount) {
        SettingsStore.retryCount = retryCount;
        SettingsStore.dirty = true;
    }

    public static boolean isSoundEnabled() {
        return SettingsStore.soundEnabled;
    }

    public static void setSoundEnabled(final boolean soundEnabled) {
        SettingsStore.soundEnabled = soundEnabled;
        SettingsStore.dirty = true;
    }

    public static boolean isVibrateEnabled() {
        return SettingsStore.vibrateEnabled;
    }

    public static void setVibrateEnabled(final boolean vibrateEnabled) {
        SettingsStore.vibrateEnabled = vibrateEnabled;
        SettingsStore.dirty = true;
    }

    public static int getFontSize() {
        return SettingsStore.fontSize;
    }

    public static void setFontSize(final int fontSize) {
        SettingsStore.fontSize = fontSize;
        SettingsStore.dirty = true;
    }

    public static int getColorScheme() {
        return SettingsStore.colorScheme;
    }

    public static void setColorScheme(final int colorScheme) {
        SettingsStore.colorScheme = colorScheme;
        SettingsStore.dirty = true;
    }

    public static int getLanguage() {
        return SettingsStore.language;
    }

    public static void setLanguage(final int language) {
        SettingsStore.language = language;
        SettingsStore.dirty = true;
    }

    /**
     * Expects exactly one record, read in the same order save writes it: int, int, boolean,
     * boolean, int, int, int (22 bytes).
     */
    public static boolean load() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() == 1) {
                final byte[] data = store.getRecord(1);
                final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                SettingsStore.connectTimeout = dis.readInt();
                SettingsStore.retryCount = dis.readInt();
                SettingsStore.soundEnabled = dis.readBoolean();
                SettingsStore.vibrateEnabled = dis.readBoolean();
                SettingsStore.fontSize = dis.readInt();
                SettingsStore.colorScheme = dis.readInt();
                SettingsStore.language = dis.readInt();
                store.closeRecordStore();
                return true;
            }
            // A missing record marks the store dirty, so the next save writes the defaults.
            SettingsStore.dirty = true;
        } catch (Exception ex) {}
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex2) {}
        return false;
    }

    public static boolean save() {
        // Nothing is written unless some value changed.
        if (!SettingsStore.dirty) {
            return false;
        }
        RecordStore store = null;
        try {
            try {
                // The whole store is deleted, so the re-created store gives the new record id 1,
                // which load reads. A failed delete, as on first save, is ignored.
                RecordStore.deleteRecordStore("settings");
            } catch (Exception ex) {}
            store = RecordStore.openRecordStore("settings", true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(SettingsStore.connectTimeout);
            dos.writeInt(SettingsStore.retryCount);
            dos.writeBoolean(SettingsStore.soundEnabled);
            dos.writeBoolean(SettingsStore.vibrateEnabled);
            dos.writeInt(SettingsStore.fontSize);
            dos.writeInt(SettingsStore.colorScheme);
            dos.writeInt(SettingsStore.language);
            final byte[] data = baos.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            return true;
        } catch (Exception ex2) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex3) {}
            return false;
        }
    }
}

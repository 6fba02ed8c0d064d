/*
 * Keeps seven user settings in static fields and persists them as one record in the "settings"
 * record store. Each setter marks the values dirty, and save writes only while that flag is set.
 * load reads the values back in the same field order that save writes them. Defaults come from the
 * static initializer, with the two mode values starting at 0.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SettingsStore {
    private static int contactListMode;
    private static int chatMode;
    private static boolean offlineHidden;
    private static boolean vibrateEnabled;
    private static int messageSound;
    private static int onlineSound;
    private static int offlineStorage;
    /**
     * Set by every setter and by a load that does not find exactly one record; while it is false,
     * save returns false at once.
     */
    private static boolean dirty;

    static {
        offlineHidden = false;
        vibrateEnabled = true;
        SettingsStore.messageSound = 1;
        SettingsStore.onlineSound = 2;
        offlineStorage = 1;
        SettingsStore.dirty = false;
    }

    public static int getContactListMode() {
        return SettingsStore.contactListMode;
    }

    public static void setContactListMode(final int contactListMode) {
        SettingsStore.contactListMode = contactListMode;
        SettingsStore.dirty = true;
    }

    public static int getChatMode() {
        return SettingsStore.chatMode;
    }

    public static void setChatMode(final int chatMode) {
        SettingsStore.chatMode = chatMode;
        SettingsStore.dirty = true;
    }

    public static boolean isOfflineHidden() {
        return SettingsStore.offlineHidden;
    }

    public static void setOfflineHidden(final boolean offlineHidden) {
        SettingsStore.offlineHidden = offlineHidden;
        SettingsStore.dirty = true;
    }

    public static boolean isVibrateEnabled() {
        return SettingsStore.vibrateEnabled;
    }

    public static void setVibrateEnabled(final boolean vibrateEnabled) {
        SettingsStore.vibrateEnabled = vibrateEnabled;
        SettingsStore.dirty = true;
    }

    public static int getMessageSound() {
        return SettingsStore.messageSound;
    }

    public static void setMessageSound(final int messageSound) {
        SettingsStore.messageSound = messageSound;
        SettingsStore.dirty = true;
    }

    public static int getOnlineSound() {
        return SettingsStore.onlineSound;
    }

    public static void setOnlineSound(final int onlineSound) {
        SettingsStore.onlineSound = onlineSound;
        SettingsStore.dirty = true;
    }

    public static int getOfflineStorage() {
        return SettingsStore.offlineStorage;
    }

    public static void setOfflineStorage(final int offlineStorage) {
        SettingsStore.offlineStorage = offlineStorage;
        SettingsStore.dirty = true;
    }

    public static boolean load() {
        RecordStore store = null;
        try {
            // Opening with create set to true means a missing store is created empty rather than
            // failing.
            store = RecordStore.openRecordStore("settings", true);
            // Only a store holding exactly one record is read, and that record is expected at id
            // 1. Any other count keeps the defaults and marks them dirty, so the next save writes
            // them.
            if (store.getNumRecords() == 1) {
                final byte[] data = store.getRecord(1);
                // The read order must match save's write order: two ints, two booleans, then three
                // ints, 22 bytes in all (4+4+1+1+4+4+4).
                final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                SettingsStore.contactListMode = dis.readInt();
                SettingsStore.chatMode = dis.readInt();
                SettingsStore.offlineHidden = dis.readBoolean();
                SettingsStore.vibrateEnabled = dis.readBoolean();
                SettingsStore.messageSound = dis.readInt();
                SettingsStore.onlineSound = dis.readInt();
                SettingsStore.offlineStorage = dis.readInt();
                store.closeRecordStore();
                return true;
            }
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
        if (!SettingsStore.dirty) {
            return false;
        }
        RecordStore store = null;
        try {
            try {
                // Deleting the whole store first leaves the new record as the only one, so
                // addRecord gives it id 1, which is the id load reads. When the store does not
                // exist the delete fails, and that failure is ignored.
                RecordStore.deleteRecordStore("settings");
            } catch (Exception ex) {}
            store = RecordStore.openRecordStore("settings", true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(SettingsStore.contactListMode);
            dos.writeInt(SettingsStore.chatMode);
            dos.writeBoolean(SettingsStore.offlineHidden);
            dos.writeBoolean(SettingsStore.vibrateEnabled);
            dos.writeInt(SettingsStore.messageSound);
            dos.writeInt(SettingsStore.onlineSound);
            dos.writeInt(SettingsStore.offlineStorage);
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

/*
 * Keeps account and profile settings in static fields and stores them as a single record in the
 * "account" record store. Setters mark the data dirty, save rewrites the whole store only then,
 * and load reads the record back field by field. The record holds no field names, so load and save
 * must keep the same field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Settings {
    private static String userName = "";
    private static String password = "";
    private static boolean loggedIn = false;
    private static String nickname = "";
    private static String aboutMe = "";
    private static int birthDate = 0;
    private static int gender = 0;
    private static String msnAccount = "";
    private static String aimAccount = "";
    private static String yahooAccount = "";
    private static String gtalkAccount = "";
    private static String icqAccount = "";
    /**
     * Stays -1 until a value is set or loaded.
     */
    private static int connectionType = -1;
    private static int privacy = 0;
    private static String city = "";

    /**
     * Besides being stored, this flag decides what load returns when reading stops partway.
     */
    private static boolean verified = false;
    /**
     * Also set by load when the store does not hold exactly one record, so the next save writes a
     * new one; nothing shown ever resets it.
     */
    private static boolean dirty = false;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
        dirty = true;
    }

    public static int getBirthDate() {
        return birthDate;
    }

    public static void setBirthDate(int value) {
        birthDate = value;
        dirty = true;
    }

    public static int getGender() {
        return gender;
    }

    public static void setGender(int value) {
        gender = value;
        dirty = true;
    }

    public static String getNickname() {
        return nickname;
    }

    public static void setNickname(String value) {
        nickname = value;
        dirty = true;
    }

    public static String getUserName() {
        return Settings.userName;
    }

    public static void setUserName(String uname) {
        Settings.userName = uname;
        Settings.dirty = true;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String pwd) {
        password = pwd;
        dirty = true;
    }

    public static int getConnectionType() {
        return connectionType;
    }

    public static void setConnectionType(int value) {
        connectionType = value;
        dirty = true;
    }

    public static int getPrivacy() {
        return privacy;
    }

    public static void setPrivacy(int value) {
        privacy = value;
        dirty = true;
    }

    public static String getMsnAccount() {
        return msnAccount;
    }

    public static void setMsnAccount(String value) {
        msnAccount = value;
        dirty = true;
    }

    public static String getAimAccount() {
        return aimAccount;
    }

    public static void setAimAccount(String value) {
        aimAccount = value;
        dirty = true;
    }

    public static String getYahooAccount() {
        return yahooAccount;
    }

    public static void setYahooAccount(String value) {
        yahooAccount = value;
        dirty = true;
    }

    public static String getGtalkAccount() {
        return gtalkAccount;
    }

    public static void setGtalkAccount(String value) {
        gtalkAccount = value;
        dirty = true;
    }

    public static String getIcqAccount() {
        return icqAccount;
    }

    public static void setIcqAccount(String value) {
        icqAccount = value;
        dirty = true;
    }

    public static String getCity() {
        return city;
    }

    public static void setCity(String value) {
        city = value;
        dirty = true;
    }

    public static String getAboutMe() {
        return aboutMe;
    }

    public static void setAboutMe(String value) {
        aboutMe = value;
    }


    public static boolean load() {
        RecordStore rs = null;
        boolean dataLoaded = false;
        try {
            // Passing true creates an empty store if none exists.
            rs = RecordStore.openRecordStore("account", true);
            // Anything other than exactly one record counts as no saved data, and the fields keep
            // their defaults.
            if (rs.getNumRecords() != 1) {
                dirty = true;
            } else {
                // Record id 1 is the single record that save adds to a newly created store.
                byte[] data = rs.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                userName = dis.readUTF();
                password = dis.readUTF();
                loggedIn = dis.readBoolean();
                nickname = dis.readUTF();
                aboutMe = dis.readUTF();
                birthDate = dis.readInt();
                gender = dis.readInt();
                verified = dis.readBoolean();
                // Set before the account fields that follow. If a later read fails, the fields
                // read so far stay set, and this value is returned only when verified is true.
                dataLoaded = true;
                msnAccount = dis.readUTF();
                aimAccount = dis.readUTF();
                yahooAccount = dis.readUTF();
                gtalkAccount = dis.readUTF();
                icqAccount = dis.readUTF();
                connectionType = dis.readInt();
                privacy = dis.readInt();
                city = dis.readUTF();
                // The store is closed here on success; the code below closes it after an empty
                // store or a failed read.
                rs.closeRecordStore();
                return true;
            }
        } catch (Exception e) {
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e2) {
        }

        // After a missing record or a failed read, load returns true only when the verified flag
        // is set and every field up to it was read.
        if (isVerified()) {
            System.out.println("No se ha verificado aun la cuenta");
            return dataLoaded;
        }

        return false;
    }

    /**
     * Writes nothing unless a setter marked the settings dirty; setAboutMe and setVerified do not
     * mark it.
     */
    public static boolean save() {
        if (!dirty) return false;
        RecordStore rs = null;
        try {
            try {
                // Deleting the whole store first makes the record added below the only one, which
                // is what load expects. A failed delete, such as when no store exists yet, is
                // ignored.
                RecordStore.deleteRecordStore("account");
            } catch (Exception e) {
            }
            rs = RecordStore.openRecordStore("account", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The writes must follow the same field order as the reads in load.
            DataOutputStream dout = new DataOutputStream(bos);
            dout.writeUTF(userName);
            dout.writeUTF(password);
            dout.writeBoolean(loggedIn);
            dout.writeUTF(nickname);
            dout.writeUTF(aboutMe);
            dout.writeInt(birthDate);
            dout.writeInt(gender);
            dout.writeBoolean(verified);
            dout.writeUTF(msnAccount);
            dout.writeUTF(aimAccount);
            dout.writeUTF(yahooAccount);
            dout.writeUTF(gtalkAccount);
            dout.writeUTF(icqAccount);
            dout.writeInt(connectionType);
            dout.writeInt(privacy);
            dout.writeUTF(city);
            byte[] data = bos.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            // On any failure the store is closed if it was opened, and save returns false.
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        }
        return false;
    }

    public static boolean isVerified() {
        return Settings.verified;
    }

    public static void setVerified(boolean v) {
        verified = v;
    }
}

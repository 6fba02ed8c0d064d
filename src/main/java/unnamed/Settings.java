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
    private static String email = "";
    private static String city = "";
    private static int score = 0;
    private static int coins = 0;
    private static String region = "";
    private static String phone = "";
    private static String website = "";
    private static String bio = "";
    private static String biography = "";
    private static int age = -1;
    private static int level = 0;
    private static String status = "";

    private static boolean verified = false;
    private static boolean dirty = false;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
        dirty = true;
    }

    public static int getScore() {
        return score;
    }

    public static void setScore(int sc) {
        score = sc;
        dirty = true;
    }

    public static int getCoins() {
        return coins;
    }

    public static void setCoins(int c) {
        coins = c;
        dirty = true;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String e) {
        email = e;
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

    public static int getAge() {
        return age;
    }

    public static void setAge(int a) {
        age = a;
        dirty = true;
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int lvl) {
        level = lvl;
        dirty = true;
    }

    public static String getRegion() {
        return region;
    }

    public static void setRegion(String rg) {
        region = rg;
        dirty = true;
    }

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String ph) {
        phone = ph;
        dirty = true;
    }

    public static String getWebsite() {
        return website;
    }

    public static void setWebsite(String ws) {
        website = ws;
        dirty = true;
    }

    public static String getBio() {
        return bio;
    }

    public static void setBio(String b) {
        bio = b;
        dirty = true;
    }

    public static String getBiography() {
        return biography;
    }

    public static void setBiography(String b) {
        biography = b;
        dirty = true;
    }

    public static String getStatus() {
        return status;
    }

    public static void setStatus(String st) {
        status = st;
        dirty = true;
    }

    public static String getNickname() {
        return city;
    }

    public static void setNickname(String nn) {
        city = nn;
    }


    /**
     * Fields are read in exactly the order save writes them; adding or moving a field breaks older
     * records, which then fail to load.
     */
    public static boolean load() {
        RecordStore rs = null;
        boolean dataLoaded = false;
        try {
            rs = RecordStore.openRecordStore("account", true);
            // Any record count other than one is treated as no data and marks the settings dirty
            // so the next save rewrites them.
            if (rs.getNumRecords() != 1) {
                dirty = true;
            } else {
                byte[] data = rs.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                userName = dis.readUTF();
                password = dis.readUTF();
                loggedIn = dis.readBoolean();
                email = dis.readUTF();
                city = dis.readUTF();
                score = dis.readInt();
                coins = dis.readInt();
                verified = dis.readBoolean();
                // Set before the remaining reads, so a record cut short after the verified flag
                // still reports loaded when verified.
                dataLoaded = true;
                region = dis.readUTF();
                phone = dis.readUTF();
                website = dis.readUTF();
                bio = dis.readUTF();
                biography = dis.readUTF();
                age = dis.readInt();
                level = dis.readInt();
                status = dis.readUTF();
                // A full read closes the store and returns true here.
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

        if (isVerified()) {
            System.out.println("No se ha verificado aun la cuenta");
            return dataLoaded;
        }

        return false;
    }

    /**
     * Writes nothing unless a setter marked the settings dirty; setNickname and setVerified do not
     * mark it.
     */
    public static boolean save() {
        if (!dirty) return false;
        RecordStore rs = null;
        try {
            try {
                // The store is deleted and recreated so it always holds exactly the one record
                // load expects; a missing store is ignored.
                RecordStore.deleteRecordStore("account");
            } catch (Exception e) {
            }
            rs = RecordStore.openRecordStore("account", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bos);
            dout.writeUTF(userName);
            dout.writeUTF(password);
            dout.writeBoolean(loggedIn);
            dout.writeUTF(email);
            dout.writeUTF(city);
            dout.writeInt(score);
            dout.writeInt(coins);
            dout.writeBoolean(verified);
            dout.writeUTF(region);
            dout.writeUTF(phone);
            dout.writeUTF(website);
            dout.writeUTF(bio);
            dout.writeUTF(biography);
            dout.writeInt(age);
            dout.writeInt(level);
            dout.writeUTF(status);
            byte[] data = bos.toByteArray();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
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

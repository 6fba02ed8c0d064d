package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

// this class does not clone anything - instead it makes sure that there
// are no two objects representing the same thing around. this saves trouble with synchronized info
public final class Cloner {

    /**
     * Holds exactly one instance per jid: a Buddy for chat room jids, otherwise a Contact. All
     * lookups go through getContact so that updates land on that single instance.
     */
    private static Hashtable cache = new Hashtable(); // <jid = Contact|Buddy>
    private static Vector pending = new Vector(); // <ContactInfo>
    private static Vector groupPending = new Vector(); // <ContactInfo>
    /**
     * Seconds of the last load or save. They start at 0, so the first add saves at once unless a
     * load has run.
     */
    private static int historyTime = 0;
    private static int groupHistoryTime = 0;
    private static int usersTime = 0;

    public static Contact2 getContact(String jid) {
        boolean isGroup = Contact2.isChatRoom(jid);
        // The cast follows the jid's current classification. A jid cached under the other type
        // throws ClassCastException here.
        if (cache.containsKey(jid)) {
            return isGroup ? (Buddy) cache.get(jid) : (Contact) cache.get(jid);
        } else {
            // New instances go through cacheGroup/cacheUser so they get the default field values.
            return isGroup ? cacheGroup(new Buddy(jid)) : cacheUser(new Contact(jid));
        }
    }

    /**
     * Merges into the cached instance if there is one. Callers must keep the returned object, not
     * the argument. A field is copied only when set: non-null name, statusId and unreadCount >= 0,
     * statusCode and lastSeen != -1.
     */
    public static Contact2 cacheGroup(Buddy buddy) {
        if (cache.containsKey(buddy.jid)) {
            Buddy original = (Buddy) cache.get(buddy.jid);
            if (buddy.displayName != null)
                original.displayName = buddy.displayName;
            if (buddy.statusId >= 0)
                original.statusId = buddy.statusId;
            if (buddy.unreadCount >= 0)
                original.unreadCount = buddy.unreadCount;
            if (buddy.statusCode != -1)
                original.statusCode = buddy.statusCode;
            if (buddy.lastSeen != -1)
                original.lastSeen = buddy.lastSeen;
            return original;
        } else {
            cache.put(buddy.jid, buddy);
            // A new entry's unset (-1) fields get defaults here.
            if (buddy.statusCode == -1)
                buddy.statusCode = 1;
            if (buddy.lastSeen == -1)
                buddy.lastSeen = 1;
            return buddy;
        }
    }

    /**
     * Same merge rule as cacheGroup: null or -1 means "leave the cached value". A jid already
     * cached as a Buddy makes the cast throw.
     */
    public static Contact2 cacheUser(Contact contact) {
        if (cache.containsKey(contact.jid)) {
            Contact original = (Contact) cache.get(contact.jid);
            if (contact.displayName != null)
                original.displayName = contact.displayName;
            if (contact.alias != null)
                original.alias = contact.alias;

            if (contact.statusCode != -1)
                original.statusCode = contact.statusCode;
            if (contact.statusCode != -1)
                original.extraIcon = contact.extraIcon;
            if (contact.subscription != -1)
                original.subscription = contact.subscription;
            if (contact.pendingRequests != -1)
                original.pendingRequests = contact.pendingRequests;
            return original;
        } else {
            cache.put(contact.jid, contact);
            // Defaults for a first-seen contact: statusCode 8, subscription 0, no pending
            // requests.
            if (contact.statusCode == -1)
                contact.statusCode = 8;
            if (contact.subscription == -1)
                contact.subscription = 0;
            if (contact.pendingRequests == -1)
                contact.pendingRequests = 0;
            return contact;
        }
    }

    /**
     * Only drops the cache entry. History lines stay, and the next getContact creates a fresh
     * instance with default values.
     */
    public static void removeContact(String jid) {
        cache.remove(jid);
    }

    public static void resetAll() {
        // Entries stay cached. Only the status goes to 1, and pending requests go to 0 for
        // contacts.
        for (Enumeration en = cache.elements(); en.hasMoreElements(); ) {
            Contact2 cc = (Contact2) en.nextElement();
            cc.statusCode = 1;
            if (cc instanceof Contact) {
                ((Contact) cc).pendingRequests = 0;
            }
        }
    }

    //-------------------------------------------------------------------------------
    // chat history

    public static synchronized void addHistory(ContactInfo msg) { // switch to LinkedList?
        // A status of 0 is replaced by the current time in seconds.
        if (msg.status == 0)
            msg.status = TimeFormat.currentTimeSeconds();
        pending.addElement(msg);
        // Trims on every add, so pending never grows past the limits in trimHistory. The save
        // below runs once more than 900 seconds have passed since the last load or save.
        trimHistory();

        // save every 15 minutes
        if ((TimeFormat.currentTimeSeconds() - historyTime) > (60 * 15))
            saveHistory();
    }

    public static ContactInfo[] getHistory(String userId) {
        return findHistory(userId, userId);
    }

    /**
     * A line matches on nickname or on account. Null arguments and null fields never match, and
     * result order follows pending, oldest first.
     */
    private static ContactInfo[] findHistory(String nickName, String userId) {
        Vector msgs = new Vector();
        for (int i = 0; i < pending.size(); i++) {
            ContactInfo msg = (ContactInfo) pending.elementAt(i);
            if (nickName != null && msg.nickname != null && msg.nickname.equals(nickName))
                msgs.addElement(msg);
            else if (userId != null && msg.account != null && msg.account.equals(userId))
                msgs.addElement(msg);
        }

        ContactInfo[] messages = new ContactInfo[msgs.size()];
        msgs.copyInto(messages);
        return messages;
    }

    public static void removeHistory(String nickname) {
        // Iterates backwards so removals don't shift unvisited elements. nickname must not be
        // null.
        for (int i = pending.size() - 1; i >= 0; i--) {
            ContactInfo msg = (ContactInfo) pending.elementAt(i);
            if (nickname.equals(msg.nickname) || nickname.equals(msg.account))
                pending.removeElementAt(i);
        }
    }

    // can be extremely slow, if availableMemory is low
    private static void trimHistory() {
        Hashtable history = new Hashtable();

        // 1st pass: remove stale history entries by max entries per account or total max
        int maxHistoryItems = 200;
        // Walks newest to oldest. Non-dirty lines are always kept but still use up the budget of
        // 200. A dirty line is dropped once 200 newer lines exist. Dirty lines are also limited
        // per key to 20, or 2 when the contact has a three- or four-digit code. Example: 230 lines
        // with the 10 newest not dirty means the 30 oldest dirty lines go.
        for (int i = pending.size() - 1; i >= 0; i--) {
            ContactInfo line = (ContactInfo) pending.elementAt(i);
            if (!line.dirty) {
                maxHistoryItems--;
                continue;
            }

            if (maxHistoryItems <= 0) {
                pending.removeElementAt(i);

            } else {
                String key = (line.nickname == null) ? line.account : line.nickname;
                int keyCount = 0;
                if (history.containsKey(key))
                    keyCount = ((Integer) history.get(key)).intValue();

                // This may create and cache a contact for a key never seen before.
                Contact2 c = getContact(key);
                if (keyCount >= ((c.hasThreeDigitCode || c.hasFourDigitCode) ? 2 : 20))
                    pending.removeElementAt(i);
                else
                    history.put(key, new Integer(keyCount + 1));
            }
            maxHistoryItems--;
        }

        // low memory trimming
        int p = 0;
        // The size - 1 > p condition never removes the last (newest) line. Below 100000 bytes
        // free, dirty lines go from the front. Below 40000, any line goes, with a gc after each
        // removal.
        while ((pending.size() - 1) > p) {
            long memoryFree = Runtime.getRuntime().freeMemory();
            if (memoryFree < 100000) {
                ContactInfo c = (ContactInfo) pending.elementAt(p);
                if (c.dirty || memoryFree < 40000) {
                    // drop any messages, starting from first, if we are really short on memory
                    pending.removeElementAt(p);
                    Runtime.getRuntime().gc();
                } else
                    p++;
            } else
                break;
        }

        pending.trimToSize();
    }

    /**
     * Lines are inserted in front of whatever is already pending, so each call adds another copy
     * of the stored lines. Returns the number of unread lines, or -1 on failure, with lines read
     * before the failure kept.
     */
    public static int loadHistory() {
        historyTime = TimeFormat.currentTimeSeconds();
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("history", true);
            int loadCount = 0;
            // Record ids are 1-based.
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                byte[] raw = rs.getRecord(i);

                DataInputStream input = new DataInputStream(new ByteArrayInputStream(raw));
                ContactInfo line = new ContactInfo();
                line.account = input.readUTF();
                // Empty strings are how saveHistory stores null.
                if (line.account.length() == 0)
                    line.account = null;
                line.nickname = input.readUTF();
                if (line.nickname.length() == 0)
                    line.nickname = null;
                line.phone = input.readUTF();
                line.dirty = input.readBoolean();
                line.status = input.readInt();

                // unreadCount and avatar chunks are optional: records without them still load with
                // the fields left at their defaults.
                try {
                    line.unreadCount = input.readInt();
                    Vector avatar = new Vector();
                    try {
                        // Reads length-prefixed chunks until reading fails at the end of the
                        // record.
                        while (true) {
                            byte[] chunk = new byte[input.readInt()];
                            input.read(chunk);
                            avatar.addElement(chunk);
                        }
                    } catch (Exception eof) {
                    }
                    if (avatar.size() > 0) {
                        line.avatarChunks = new byte[avatar.size()][];
                        for (int j = 0; j < avatar.size(); j++)
                            line.avatarChunks[j] = (byte[]) avatar.elementAt(j);
                    }

                } catch (Exception old) { // keep old cache compatibility
                }

                // Records are stored newest first, so inserting each at index 0 restores the
                // oldest-first order of pending.
                pending.insertElementAt(line, 0);

                // also restore the unread badges
                if (!line.dirty && line.account != null) {
                    Contact2 c = getContact(line.account);
                    c.progress++;
                    loadCount++;
                }
                input.close();
                input = null;
            }

            rs.closeRecordStore();
            rs = null;
            return loadCount;

        } catch (Exception e) {
            e.printStackTrace();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ee) {
                }
                rs = null;
            }
            return -1;
        }
    }

    /**
     * Rewrites the whole store. Writing from the end of pending puts the newest line in record 1,
     * and the loop stops at the first line that no longer fits, so only older lines get lost. A
     * failure midway leaves a partial store and returns false.
     */
    public static boolean saveHistory() {
        historyTime = TimeFormat.currentTimeSeconds();
        RecordStore rs = null;
        try {
            try {
                RecordStore.deleteRecordStore("history");
            } catch (Exception neverExisted) {
            }

            rs = RecordStore.openRecordStore("history", true);

            for (int i = pending.size() - 1; i >= 0; i--) {
                ContactInfo line = (ContactInfo) pending.elementAt(i);

                // serialize values in an output stream
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(raw);
                // Layout: account, nickname, phone (UTF), dirty, status, unreadCount, then an int
                // length plus bytes for each avatar chunk.
                output.writeUTF(line.account != null ? line.account : "");
                output.writeUTF(line.nickname != null ? line.nickname : "");
                output.writeUTF(line.phone);
                output.writeBoolean(line.dirty);
                output.writeInt(line.status);
                output.writeInt(line.unreadCount);

                // store avatar in chunks
                if (line.avatarChunks != null) {
                    for (int j = 0; j < line.avatarChunks.length; j++) {
                        int sizeTotal = raw.size() + 4 + line.avatarChunks[j].length;
                        if (sizeTotal < rs.getSizeAvailable()) {
                            output.writeInt(line.avatarChunks[j].length);
                            output.write(line.avatarChunks[j]);
                        } else {
                            break; // stop adding chunks, the record is still checked below
                        }
                    }
                }


                // write record, if we have space left
                byte[] bytes = raw.toByteArray();
                if (bytes.length < rs.getSizeAvailable()) {
                    rs.addRecord(bytes, 0, bytes.length);
                    output.close();
                    raw.close();
                    output = null;
                    raw = null;
                } else break;
            }

            rs.closeRecordStore();
            rs = null;
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception closeError) {
                }
                rs = null;
            }
            return false;
        }
    }

    //-------------------------------------------------------------------------------
    // group history

    public static void addGroupHistory(ContactInfo msg) { // switch to LinkedList?
        // Same flow as addHistory, but on the group list and its own save timer.
        if (msg.status == 0)
            msg.status = TimeFormat.currentTimeSeconds();
        groupPending.addElement(msg);
        trimGroupHistory();

        // save every 15 minutes
        if ((TimeFormat.currentTimeSeconds() - groupHistoryTime) > (60 * 15))
            saveGroupHistory();
    }

    /**
     * Group lines must have a non-null nickname. It holds the group name.
     */
    public static ContactInfo[] getGroupHistory(String groupName) {
        Vector msgs = new Vector();
        // groups have a separate cache
        for (int i = 0; i < groupPending.size(); i++) {
            ContactInfo msg = (ContactInfo) groupPending.elementAt(i);
            if (msg.nickname.equals(groupName))
                msgs.addElement(msg);
        }

        ContactInfo[] messages = new ContactInfo[msgs.size()];
        msgs.copyInto(messages);
        return messages;
    }

    /**
     * Latest status among the group's lines, or 0 when there are none.
     */
    public static int getLastGroupTime(String groupName) {
        int last = 0;
        for (int i = groupPending.size() - 1; i >= 0; i--) {
            ContactInfo msg = (ContactInfo) groupPending.elementAt(i);
            if (msg.nickname.equals(groupName))
                last = Math.max(last, msg.status);
        }
        return last;
    }

    public static void removeGroupHistory(String nickname) {
        for (int i = groupPending.size() - 1; i >= 0; i--) {
            ContactInfo msg = (ContactInfo) groupPending.elementAt(i);
            if (nickname.equals(msg.nickname))
                groupPending.removeElementAt(i);
        }
    }

    // can be extremely slow, if availableMemory is low
    private static void trimGroupHistory() {
        Hashtable history = new Hashtable();

        // 1st pass: remove stale group entries
        for (int i = groupPending.size() - 1; i >= 0; i--) {
            ContactInfo line = (ContactInfo) groupPending.elementAt(i);
            int keyCount = 0;
            if (history.containsKey(line.nickname))
                keyCount = ((Integer) history.get(line.nickname)).intValue();

            if (keyCount >= 5 && line.dirty) // keep at most 5 newer entries per group, erase older dirty ones
                groupPending.removeElementAt(i);
            else
                history.put(line.nickname, new Integer(keyCount + 1));
        }

        // low memory trimming
        int p = 0;
        // Same low-memory rule as trimHistory, and the newest line always survives.
        while ((groupPending.size() - 1) > p) {
            long memoryFree = Runtime.getRuntime().freeMemory();
            if (memoryFree < 100000) {
                ContactInfo c = (ContactInfo) groupPending.elementAt(p);
                if (c.dirty || memoryFree < 40000) {
                    // drop any messages, starting from first, if we are really short on memory
                    groupPending.removeElementAt(p);
                    Runtime.getRuntime().gc();
                } else
                    p++;
            } else
                break;
        }
    }

    /**
     * Same record format and ordering as loadHistory. The unread badge goes to the entry named by
     * nickname.
     */
    public static int loadGroupHistory() {
        groupHistoryTime = TimeFormat.currentTimeSeconds();
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("ghistory", true);
            int loadCount = 0;
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                byte[] raw = rs.getRecord(i);

                DataInputStream input = new DataInputStream(new ByteArrayInputStream(raw));
                ContactInfo line = new ContactInfo();
                line.account = input.readUTF();
                if (line.account.length() == 0)
                    line.account = null;
                line.nickname = input.readUTF();
                if (line.nickname.length() == 0)
                    line.nickname = null;
                line.phone = input.readUTF();
                line.dirty = input.readBoolean();
                line.status = input.readInt();
                try {
                    line.unreadCount = input.readInt();
                    Vector avatar = new Vector();
                    try {
                        while (true) {
                            byte[] chunk = new byte[input.readInt()];
                            input.read(chunk);
                            avatar.addElement(chunk);
                        }
                    } catch (Exception eof) {
                    }
                    if (avatar.size() > 0) {
                        line.avatarChunks = new byte[avatar.size()][];
                        for (int j = 0; j < avatar.size(); j++)
                            line.avatarChunks[j] = (byte[]) avatar.elementAt(j);
                    }

                } catch (Exception old) { // keep old cache compatibility
                }

                groupPending.insertElementAt(line, 0);

                // also restore the unread badges
                if (!line.dirty && line.account != null) {
                    Contact2 c = getContact(line.nickname);
                    c.progress++;
                    loadCount++;
                }
                input.close();
                input = null;
            }

            rs.closeRecordStore();
            rs = null;
            return loadCount;

        } catch (Exception e) {
            e.printStackTrace();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ee) {
                }
                rs = null;
            }
            return -1;
        }
    }

    /**
     * Same layout and newest-first rewrite as saveHistory, stored under "ghistory".
     */
    public static boolean saveGroupHistory() {
        groupHistoryTime = TimeFormat.currentTimeSeconds();
        RecordStore rs = null;
        try {
            try {
                RecordStore.deleteRecordStore("ghistory");
            } catch (Exception neverExisted) {
            }

            rs = RecordStore.openRecordStore("ghistory", true);

            for (int i = groupPending.size() - 1; i >= 0; i--) {
                ContactInfo line = (ContactInfo) groupPending.elementAt(i);

                // serialize values in an output stream
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(raw);
                output.writeUTF(line.account != null ? line.account : "");
                output.writeUTF(line.nickname != null ? line.nickname : "");
                output.writeUTF(line.phone);
                output.writeBoolean(line.dirty);
                output.writeInt(line.status);
                output.writeInt(line.unreadCount);

                // store avatar in chunks
                if (line.avatarChunks != null) {
                    for (int j = 0; j < line.avatarChunks.length; j++) {
                        int sizeTotal = raw.size() + 4 + line.avatarChunks[j].length;
                        if (sizeTotal < rs.getSizeAvailable()) {
                            output.writeInt(line.avatarChunks[j].length);
                            output.write(line.avatarChunks[j]);
                        } else {
                            break; // stop adding chunks, the record is still checked below
                        }
                    }
                }


                // write record, if we have space left
                byte[] bytes = raw.toByteArray();
                if (bytes.length < rs.getSizeAvailable()) {
                    rs.addRecord(bytes, 0, bytes.length);
                    output.close();
                    raw.close();
                    output = null;
                    raw = null;
                } else break;
            }

            rs.closeRecordStore();
            rs = null;
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception closeError) {
                }
                rs = null;
            }
            return false;
        }
    }

    //-------------------------------------------------------------------------------
    // roster caching

    public static void touchUsers() {
        // Only this method sets the timestamp that saveUsers writes and loadUsers checks.
        usersTime = TimeFormat.currentTimeSeconds();
    }

    /**
     * Record 1 holds the save time, and records 2..n hold one contact each. The roster loads only
     * with at least one entry saved less than 86400 seconds ago. Otherwise, or on any error, the
     * result is null.
     */
    public static Contact[] loadUsers() {
        boolean success = false;
        Contact[] roster = null;
        RecordStore rs = null;
        try {
            // first record contains the last update timestamp
            rs = RecordStore.openRecordStore("users", true);
            if (rs.getNumRecords() > 1) {
                byte[] raw = rs.getRecord(1);
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(raw));
                usersTime = input.readInt();
                input.close();
                input = null;

                // only load a roster saved within the last 24 hours
                if ((TimeFormat.currentTimeSeconds() - usersTime) < (60 * 60 * 24)) {
                    success = true;
                    roster = new Contact[rs.getNumRecords() - 1];

                    for (int i = 0; i < roster.length; i++) {
                        raw = rs.getRecord(i + 2);

                        DataInputStream input2 = new DataInputStream(new ByteArrayInputStream(raw));
                        // Stored fields are written onto the cached instances, not onto copies.
                        roster[i] = (Contact) getContact(input2.readUTF());;
                        // attributes that can be cached from roster
                        roster[i].displayName = input2.readUTF();
                        if (roster[i].displayName.length() == 0)
                            roster[i].displayName = null;
                        roster[i].alias = input2.readUTF();
                        if (roster[i].alias.length() == 0)
                            roster[i].alias = null;
                        roster[i].subscription = input2.readInt();
                        input2.close();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ee) {
            }
            rs = null;
        }

        // delete the store after loading
        try {
            // The store is deleted whether or not it loaded, so a saved roster can be read at most
            // once.
            RecordStore.deleteRecordStore("users");
        } catch (Exception neverExisted) {
        }

        if (success)
            return roster;
        else
            return null;
    }

    /**
     * Writes the timestamp record first, then one record per contact (jid, name, status text,
     * subscription). A null roster ends up in the catch and returns false.
     */
    public static boolean saveUsers(Contact[] roster) {
        boolean success = true;
        RecordStore rs = null;
        try {
            // cleanup first
            try {
                RecordStore.deleteRecordStore("users");
            } catch (Exception neverExisted) {
            }

            rs = RecordStore.openRecordStore("users", true);

            // first, write roster update time
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(raw);
            output.writeInt(usersTime);
            byte[] bytes = raw.toByteArray();
            if (bytes.length < rs.getSizeAvailable())
                rs.addRecord(bytes, 0, bytes.length);
            output.close();
            raw.close();
            output = null;
            raw = null;

            // then write actual roster entries
            for (int i = 0; i < roster.length; i++) {
                raw = new ByteArrayOutputStream();
                output = new DataOutputStream(raw);
                output.writeUTF(roster[i].jid);
                output.writeUTF(roster[i].displayName != null ? roster[i].displayName : "");
                output.writeUTF(roster[i].alias != null ? roster[i].alias : "");
                output.writeInt(roster[i].subscription);
                bytes = raw.toByteArray();
                if (bytes.length < rs.getSizeAvailable())
                    rs.addRecord(bytes, 0, bytes.length);
                else {
                    success = false;
                    break;
                }
                output.close();
                raw.close();
                output = null;
                raw = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ee) {
            }
            rs = null;
        }

        // A failed or partial save removes the store, so loadUsers never reads a half-written
        // roster.
        if (!success) { // keep consistency
            try {
                RecordStore.deleteRecordStore("users");
            } catch (Exception neverExisted) {
            }
        }
        return success;
    }

    //-------------------------------------------------------------------------------
    // group caching

    public static Buddy[] loadGroups() {

        boolean success = false;
        Buddy[] bookmarks = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("groups", true);
            bookmarks = new Buddy[rs.getNumRecords()];
            for (int i = 0; i < rs.getNumRecords(); i++) {
                byte[] raw = rs.getRecord(i + 1);

                DataInputStream input2 = new DataInputStream(new ByteArrayInputStream(raw));
                bookmarks[i] = (Buddy) getContact(input2.readUTF());;
                // attributes that can be cached from bookmarks
                bookmarks[i].displayName = input2.readUTF();
                if (bookmarks[i].displayName.length() == 0)
                    bookmarks[i].displayName = null;
                bookmarks[i].showInList = input2.readBoolean();
                bookmarks[i].nickname = input2.readUTF();
                if (bookmarks[i].nickname.length() == 0)
                    bookmarks[i].nickname = null;
                input2.close();
                success = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ee) {
            }
            rs = null;
        }

        // delete the store after loading
        try {
            RecordStore.deleteRecordStore("groups");
        } catch (Exception neverExisted) {
        }

        if (success)
            return bookmarks;
        else
            return null;
    }

    /**
     * Same all-or-nothing rule as saveUsers: if any bookmark doesn't fit or writing fails, the
     * store is deleted.
     */
    public static boolean saveGroups(Buddy[] bookmarks) {
        boolean success = true;
        RecordStore rs = null;
        try {
            // cleanup first
            try {
                RecordStore.deleteRecordStore("groups");
            } catch (Exception neverExisted) {
            }

            rs = RecordStore.openRecordStore("groups", true);

            // then write the bookmark entries
            for (int i = 0; i < bookmarks.length; i++) {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(raw);
                output.writeUTF(bookmarks[i].jid);
                output.writeUTF(bookmarks[i].displayName != null ? bookmarks[i].displayName : "");
                output.writeBoolean(bookmarks[i].showInList);
                output.writeUTF(bookmarks[i].nickname != null ? bookmarks[i].nickname : "");
                byte[] bytes = raw.toByteArray();
                if (bytes.length < rs.getSizeAvailable())
                    rs.addRecord(bytes, 0, bytes.length);
                else {
                    success = false;
                    break;
                }
                output.close();
                raw.close();
                output = null;
                raw = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ee) {
            }
            rs = null;
        }

        if (!success) { // keep consistency
            try {
                RecordStore.deleteRecordStore("groups");
            } catch (Exception neverExisted) {
            }
        }
        return success;
    }
}

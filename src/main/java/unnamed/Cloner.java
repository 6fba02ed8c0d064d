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
    private static Vector history = new Vector(); // <ContactInfo>
    private static Vector groupHistory = new Vector(); // <ContactInfo>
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
     * the argument. A field is copied only when set: non-null name, onlineCount and memberCount
     * >= 0, statusCode and role != -1.
     */
    public static Contact2 cacheGroup(Buddy buddy) {
        if (cache.containsKey(buddy.jid)) {
            Buddy original = (Buddy) cache.get(buddy.jid);
            if (buddy.displayName != null)
                original.displayName = buddy.displayName;
            if (buddy.onlineCount >= 0)
                original.onlineCount = buddy.onlineCount;
            if (buddy.memberCount >= 0)
                original.memberCount = buddy.memberCount;
            if (buddy.statusCode != -1)
                original.statusCode = buddy.statusCode;
            if (buddy.role != -1)
                original.role = buddy.role;
            return original;
        } else {
            cache.put(buddy.jid, buddy);
            // A new entry's unset (-1) fields get defaults here.
            if (buddy.statusCode == -1)
                buddy.statusCode = 1;
            if (buddy.role == -1)
                buddy.role = 1;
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
            if (contact.group != null)
                original.group = contact.group;

            if (contact.statusCode != -1)
                original.statusCode = contact.statusCode;
            if (contact.statusCode != -1)
                original.mood = contact.mood;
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
        // A time of 0 is replaced by the current time in seconds.
        if (msg.time == 0)
            msg.time = TimeFormat.currentTimeSeconds();
        history.addElement(msg);
        // Trims on every add, so history never grows past the limits in trimHistory. The save
        // below runs once more than 900 seconds have passed since the last load or save.
        trimHistory();

        // save every 15 minutes
        if ((TimeFormat.currentTimeSeconds() - historyTime) > (60 * 15))
            saveHistory();
    }

    public static ContactInfo[] getHistory(String jid) {
        return findHistory(jid, jid);
    }

    /**
     * A line matches on recipient or on sender. Null arguments and null fields never match, and
     * result order follows history, oldest first.
     */
    private static ContactInfo[] findHistory(String recipient, String sender) {
        Vector msgs = new Vector();
        for (int i = 0; i < history.size(); i++) {
            ContactInfo msg = (ContactInfo) history.elementAt(i);
            if (recipient != null && msg.recipient != null && msg.recipient.equals(recipient))
                msgs.addElement(msg);
            else if (sender != null && msg.sender != null && msg.sender.equals(sender))
                msgs.addElement(msg);
        }

        ContactInfo[] messages = new ContactInfo[msgs.size()];
        msgs.copyInto(messages);
        return messages;
    }

    public static void removeHistory(String jid) {
        // Iterates backwards so removals don't shift unvisited elements. jid must not be
        // null.
        for (int i = history.size() - 1; i >= 0; i--) {
            ContactInfo msg = (ContactInfo) history.elementAt(i);
            if (jid.equals(msg.recipient) || jid.equals(msg.sender))
                history.removeElementAt(i);
        }
    }

    // can be extremely slow, if availableMemory is low
    private static void trimHistory() {
        Hashtable countPerKey = new Hashtable();

        // 1st pass: remove stale history entries by max entries per account or total max
        int maxHistoryItems = 200;
        // Walks newest to oldest. Unread lines are always kept but still use up the budget of
        // 200. A read line is dropped once 200 newer lines exist. Read lines are also limited
        // per key to 20, or 2 when the contact has a three- or four-digit code. Example: 230 lines
        // with the 10 newest unread means the 30 oldest read lines go.
        for (int i = history.size() - 1; i >= 0; i--) {
            ContactInfo line = (ContactInfo) history.elementAt(i);
            if (!line.read) {
                maxHistoryItems--;
                continue;
            }

            if (maxHistoryItems <= 0) {
                history.removeElementAt(i);

            } else {
                String key = (line.recipient == null) ? line.sender : line.recipient;
                int keyCount = 0;
                if (countPerKey.containsKey(key))
                    keyCount = ((Integer) countPerKey.get(key)).intValue();

                // This may create and cache a contact for a key never seen before.
                Contact2 c = getContact(key);
                if (keyCount >= ((c.isThreeDigitNumber || c.isFourDigitNumber) ? 2 : 20))
                    history.removeElementAt(i);
                else
                    countPerKey.put(key, new Integer(keyCount + 1));
            }
            maxHistoryItems--;
        }

        // low memory trimming
        int p = 0;
        // The size - 1 > p condition never removes the last (newest) line. Below 100000 bytes
        // free, read lines go from the front. Below 40000, any line goes, with a gc after each
        // removal.
        while ((history.size() - 1) > p) {
            long memoryFree = Runtime.getRuntime().freeMemory();
            if (memoryFree < 100000) {
                ContactInfo c = (ContactInfo) history.elementAt(p);
                if (c.read || memoryFree < 40000) {
                    // drop any messages, starting from first, if we are really short on memory
                    history.removeElementAt(p);
                    Runtime.getRuntime().gc();
                } else
                    p++;
            } else
                break;
        }

        history.trimToSize();
    }

    /**
     * Lines are inserted in front of whatever is already in history, so each call adds another copy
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
                line.sender = input.readUTF();
                // Empty strings are how saveHistory stores null.
                if (line.sender.length() == 0)
                    line.sender = null;
                line.recipient = input.readUTF();
                if (line.recipient.length() == 0)
                    line.recipient = null;
                line.text = input.readUTF();
                line.read = input.readBoolean();
                line.time = input.readInt();

                // type and image chunks are optional: records without them still load with
                // the fields left at their defaults.
                try {
                    line.type = input.readInt();
                    Vector images = new Vector();
                    try {
                        // Reads length-prefixed chunks until reading fails at the end of the
                        // record.
                        while (true) {
                            byte[] chunk = new byte[input.readInt()];
                            input.read(chunk);
                            images.addElement(chunk);
                        }
                    } catch (Exception eof) {
                    }
                    if (images.size() > 0) {
                        line.images = new byte[images.size()][];
                        for (int j = 0; j < images.size(); j++)
                            line.images[j] = (byte[]) images.elementAt(j);
                    }

                } catch (Exception old) { // keep old cache compatibility
                }

                // Records are stored newest first, so inserting each at index 0 restores the
                // oldest-first order of history.
                history.insertElementAt(line, 0);

                // also restore the unread badges
                if (!line.read && line.sender != null) {
                    Contact2 c = getContact(line.sender);
                    c.unreadCount++;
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
     * Rewrites the whole store. Writing from the end of history puts the newest line in record 1,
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

            for (int i = history.size() - 1; i >= 0; i--) {
                ContactInfo line = (ContactInfo) history.elementAt(i);

                // serialize values in an output stream
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(raw);
                // Layout: sender, recipient, text (UTF), read, time, type, then an int
                // length plus bytes for each image.
                output.writeUTF(line.sender != null ? line.sender : "");
                output.writeUTF(line.recipient != null ? line.recipient : "");
                output.writeUTF(line.text);
                output.writeBoolean(line.read);
                output.writeInt(line.time);
                output.writeInt(line.type);

                // store images in chunks
                if (line.images != null) {
                    for (int j = 0; j < line.images.length; j++) {
                        int sizeTotal = raw.size() + 4 + line.images[j].length;
                        if (sizeTotal < rs.getSizeAvailable()) {
                            output.writeInt(line.images[j].length);
                            output.write(line.images[j]);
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
        if (msg.time == 0)
            msg.time = TimeFormat.currentTimeSeconds();
        groupHistory.addElement(msg);
        trimGroupHistory();

        // save every 15 minutes
        if ((TimeFormat.currentTimeSeconds() - groupHistoryTime) > (60 * 15))
            saveGroupHistory();
    }

    /**
     * Group lines must have a non-null recipient. It holds the group's jid.
     */
    public static ContactInfo[] getGroupHistory(String jid) {
        Vector msgs = new Vector();
        // groups have a separate cache
        for (int i = 0; i < groupHistory.size(); i++) {
            ContactInfo msg = (ContactInfo) groupHistory.elementAt(i);
            if (msg.recipient.equals(jid))
                msgs.addElement(msg);
        }

        ContactInfo[] messages = new ContactInfo[msgs.size()];
        msgs.copyInto(messages);
        return messages;
    }

    /**
     * Latest time among the group's lines, or 0 when there are none.
     */
    public static int getLastGroupTime(String jid) {
        int last = 0;
        for (int i = groupHistory.size() - 1; i >= 0; i--) {
            ContactInfo msg = (ContactInfo) groupHistory.elementAt(i);
            if (msg.recipient.equals(jid))
                last = Math.max(last, msg.time);
        }
        return last;
    }

    public static void removeGroupHistory(String jid) {
        for (int i = groupHistory.size() - 1; i >= 0; i--) {
            ContactInfo msg = (ContactInfo) groupHistory.elementAt(i);
            if (jid.equals(msg.recipient))
                groupHistory.removeElementAt(i);
        }
    }

    // can be extremely slow, if availableMemory is low
    private static void trimGroupHistory() {
        Hashtable countPerKey = new Hashtable();

        // 1st pass: remove stale group entries
        for (int i = groupHistory.size() - 1; i >= 0; i--) {
            ContactInfo line = (ContactInfo) groupHistory.elementAt(i);
            int keyCount = 0;
            if (countPerKey.containsKey(line.recipient))
                keyCount = ((Integer) countPerKey.get(line.recipient)).intValue();

            if (keyCount >= 5 && line.read) // keep at most 5 newer entries per group, erase older read ones
                groupHistory.removeElementAt(i);
            else
                countPerKey.put(line.recipient, new Integer(keyCount + 1));
        }

        // low memory trimming
        int p = 0;
        // Same low-memory rule as trimHistory, and the newest line always survives.
        while ((groupHistory.size() - 1) > p) {
            long memoryFree = Runtime.getRuntime().freeMemory();
            if (memoryFree < 100000) {
                ContactInfo c = (ContactInfo) groupHistory.elementAt(p);
                if (c.read || memoryFree < 40000) {
                    // drop any messages, starting from first, if we are really short on memory
                    groupHistory.removeElementAt(p);
                    Runtime.getRuntime().gc();
                } else
                    p++;
            } else
                break;
        }
    }

    /**
     * Same record format and ordering as loadHistory. The unread badge goes to the entry named by
     * recipient.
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
                line.sender = input.readUTF();
                if (line.sender.length() == 0)
                    line.sender = null;
                line.recipient = input.readUTF();
                if (line.recipient.length() == 0)
                    line.recipient = null;
                line.text = input.readUTF();
                line.read = input.readBoolean();
                line.time = input.readInt();
                try {
                    line.type = input.readInt();
                    Vector images = new Vector();
                    try {
                        while (true) {
                            byte[] chunk = new byte[input.readInt()];
                            input.read(chunk);
                            images.addElement(chunk);
                        }
                    } catch (Exception eof) {
                    }
                    if (images.size() > 0) {
                        line.images = new byte[images.size()][];
                        for (int j = 0; j < images.size(); j++)
                            line.images[j] = (byte[]) images.elementAt(j);
                    }

                } catch (Exception old) { // keep old cache compatibility
                }

                groupHistory.insertElementAt(line, 0);

                // also restore the unread badges
                if (!line.read && line.sender != null) {
                    Contact2 c = getContact(line.recipient);
                    c.unreadCount++;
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

            for (int i = groupHistory.size() - 1; i >= 0; i--) {
                ContactInfo line = (ContactInfo) groupHistory.elementAt(i);

                // serialize values in an output stream
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(raw);
                output.writeUTF(line.sender != null ? line.sender : "");
                output.writeUTF(line.recipient != null ? line.recipient : "");
                output.writeUTF(line.text);
                output.writeBoolean(line.read);
                output.writeInt(line.time);
                output.writeInt(line.type);

                // store images in chunks
                if (line.images != null) {
                    for (int j = 0; j < line.images.length; j++) {
                        int sizeTotal = raw.size() + 4 + line.images[j].length;
                        if (sizeTotal < rs.getSizeAvailable()) {
                            output.writeInt(line.images[j].length);
                            output.write(line.images[j]);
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
                        roster[i] = (Contact) getContact(input2.readUTF());
                        // attributes that can be cached from roster
                        roster[i].displayName = input2.readUTF();
                        if (roster[i].displayName.length() == 0)
                            roster[i].displayName = null;
                        roster[i].group = input2.readUTF();
                        if (roster[i].group.length() == 0)
                            roster[i].group = null;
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
     * Writes the timestamp record first, then one record per contact (jid, name, group,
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
                output.writeUTF(roster[i].group != null ? roster[i].group : "");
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
                bookmarks[i] = (Buddy) getContact(input2.readUTF());
                // attributes that can be cached from bookmarks
                bookmarks[i].displayName = input2.readUTF();
                if (bookmarks[i].displayName.length() == 0)
                    bookmarks[i].displayName = null;
                bookmarks[i].autoJoin = input2.readBoolean();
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
                output.writeBoolean(bookmarks[i].autoJoin);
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

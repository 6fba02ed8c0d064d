/*
 * Stands in for the phone's address book (JSR-75 PIM API), which MicroEmulator lacks. Only what
 * the MIDlet's ContactPicker calls is here. The contacts come from a UTF-8 text file named by the
 * system property "pim.contacts.file", one contact per line as "name;number" (no file: empty list).
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new FilePIM();
        }
        return instance;
    }

    public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;

    /** Reads the contacts file anew on each open. */
    private static final class FilePIM extends PIM {
        public PIMList openPIMList(int pimListType, int mode) throws PIMException {
            if (pimListType != CONTACT_LIST) {
                throw new PIMException("list type not supported: " + pimListType);
            }
            if (mode != READ_ONLY) {
                throw new SecurityException("the address book is read-only");
            }
            Vector items = new Vector();
            String path = System.getProperty("pim.contacts.file");
            if (path != null) {
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        int sep = line.lastIndexOf(';');
                        if (sep > 0 && sep < line.length() - 1) {
                            items.addElement(new FileContact(line.substring(0, sep).trim(),
                                    line.substring(sep + 1).trim()));
                        }
                    }
                } catch (java.io.IOException e) {
                    throw new PIMException("cannot read " + path + ": " + e.getMessage());
                }
            }
            return new FileContactList(items);
        }
    }

    private static final class FileContactList implements ContactList {
        private Vector items;

        FileContactList(Vector items) {
            this.items = items;
        }

        public Enumeration items() throws PIMException {
            if (items == null) {
                throw new PIMException("list closed");
            }
            return items.elements();
        }

        public void close() {
            items = null;
        }
    }

    private static final class FileContact implements Contact {
        private final String name;
        private final String number;

        FileContact(String name, String number) {
            this.name = name;
            this.number = number;
        }

        /**
         * For any field other than the name and the number this returns 0, where JSR-75 throws for
         * an unsupported or invalid field.
         */
        public int countValues(int field) {
            return field == FORMATTED_NAME || field == TEL ? 1 : 0;
        }

        public String getString(int field, int index) {
            // An unsupported field also ends here, in IndexOutOfBoundsException, where JSR-75
            // throws its own exception for such a field.
            if (index != 0 || countValues(field) == 0) {
                throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
            }
            return field == TEL ? number : name;
        }
    }
}

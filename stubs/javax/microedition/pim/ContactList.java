/*
 * Stands in for the phone's address book (JSR-75 PIM API), which MicroEmulator lacks. Only what
 * the MIDlet's ContactPicker calls is here. The contacts come from a UTF-8 text file named by the
 * system property "pim.contacts.file", one contact per line as "name;number" (no file: empty list).
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}

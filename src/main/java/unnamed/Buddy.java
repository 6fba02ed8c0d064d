package unnamed;

/**
 * Contact list entry with counters.
 */
public final class Buddy extends Contact2
{
    public String nickname = null;
    public boolean showInList = true;

    /**
     * -1 means unknown; ContactItem then shows "?".
     */
    public int statusId = -1;
    public int unreadCount = -1;

    public int lastSeen = -1;

    /**
     * Constructor of contact class.
     *
     * @param jid identifier of contact.
     */
    public Buddy(String jid)
    {
        super(jid);
    }

    /**
     * Compares a contact by name using ignore case.
     *
     * @param contact Contact to compare.
     * @return an integer less than, equal to, or greater than zero
     *         as this contact is less than, equal to, or greater than
     *         the specified contact.
     */
    public final int compareByName(Buddy contact)
    {
        // Both display names must be non-null.
        return this.displayName.toLowerCase().compareTo(
            contact.displayName.toLowerCase());
    }

    /**
     * Derives a packed value with three 8-bit components from the
     * number in the JID.
     *
     * @param jid buddy JID to encode.
     * @return packed value.
     */
    public static int encodeId(String jid)
    {
        // Extract number from JID
        long userName = Long.parseLong(TextUtil.extractNumber(jid));

        // Pick component order from the number
        int uncertain = (int) (userName % 3);
        // hint and hint2 always differ from uncertain and from each other, so each slot is filled
        // once. For 12345 the slots are 0, 2 and 1.
        int hint = (uncertain + 1 + (int) (userName % 2)) % 3;
        int hint2 = ((uncertain - 1 - (int) (userName % 2)) + 3) % 3;
        // Worked example for 12345: slot 0 = 5; 1234 % 32 = 18 goes to slot 2; 38 % 32 = 6 goes to
        // slot 1. The result is 5*8 + 6*2048 + 18*524288 = 9449512.
        int[] encoding = new int[3];

        // Prepare encoding array
        encoding[uncertain] = (int) (userName % 10);
        userName /= 10;
        encoding[hint] = (int) (userName % 32);
        userName /= 32;
        encoding[hint2] = (int) (userName % 32);

        // Assemble packed value
        return encoding[0] * 8
               + encoding[1] * 8 * 256
               + encoding[2] * 8 * 256 * 256;
    }
}

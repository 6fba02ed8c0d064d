package unnamed;

/**
 * Contact list entry with counters.
 */
public final class Buddy extends Contact2
{
    public String nickname = null;
    public boolean autoJoin = true;

    /**
     * -1 means unknown; ContactItem then shows "?".
     */
    public int onlineCount = -1;
    public int memberCount = -1;

    public int role = -1;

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
     * Derives a text colour, packed as three 8-bit components, from the
     * number in the JID.
     *
     * @param jid buddy JID to derive the colour from.
     * @return packed colour.
     */
    public static int colorOf(String jid)
    {
        // Extract number from JID
        long number = Long.parseLong(TextUtil.extractNumber(jid));

        // Pick component order from the number
        int firstSlot = (int) (number % 3);
        // secondSlot and thirdSlot always differ from firstSlot and from each other, so each slot
        // is filled once. For 12345 the slots are 0, 2 and 1.
        int secondSlot = (firstSlot + 1 + (int) (number % 2)) % 3;
        int thirdSlot = ((firstSlot - 1 - (int) (number % 2)) + 3) % 3;
        // Worked example for 12345: slot 0 = 5; 1234 % 32 = 18 goes to slot 2; 38 % 32 = 6 goes to
        // slot 1. The result is 5*8 + 6*2048 + 18*524288 = 9449512.
        int[] components = new int[3];

        // Prepare components array
        components[firstSlot] = (int) (number % 10);
        number /= 10;
        components[secondSlot] = (int) (number % 32);
        number /= 32;
        components[thirdSlot] = (int) (number % 32);

        // Assemble packed value
        return components[0] * 8
               + components[1] * 8 * 256
               + components[2] * 8 * 256 * 256;
    }
}

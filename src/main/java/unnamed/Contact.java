package unnamed;

/**
 * A person on the contact list. Fields left at -1 or null are "not set": Cloner merges only the
 * fields that are set.
 */
public class Contact extends Contact2
{
    /**
     * Name of the contact's group; null means no group.
     */
    public String group = null;

    /**
     * Roster state: -1 unset, 0 mutual, 2 asks us for authorisation, 3 invited and not yet a user,
     * 4 removed, 5 waits for their authorisation.
     */
    public int subscription = -1;
    public int pendingRequests = -1;

    /**
     * Mood icon 0..6, 0 means none.
     */
    public int mood = 0;

    /**
     * Gender code of a user info reply, as decimal text.
     */
    public String gender = null;

    /**
     * Error text of a user info reply after an add or save; null on success.
     */
    public String error = null;

    /**
     * Request text and level of an authorisation request, handed back on accepting it.
     */
    public String reason = null;
    /**
     * Stays 0 when the request carries no level.
     */
    public int authLevel = 0;

    /**
     * Constructor of contact class.
     *
     * @param jid identifier of contact.
     */
    public Contact(String jid)
    {
        super(jid);
    }

    /**
     * Constructor of contact class.
     *
     * @param jid identifier of contact.
     * @param statusCode presence of contact.
     * @param displayName name or nick of contact.
     */
    public Contact(String jid, int statusCode, String displayName)
    {
        super(jid, displayName);
        this.statusCode = statusCode;
    }

    /**
     * Gets the group name, "\0" for the unnamed default group.
     *
     * @return group name of contact.
     */
    public String groupName()
    {
        // "\0" sorts before any name that starts with another char in String.compareTo. It cannot
        // equal a group this client sends, since clean turns char 0 into a space.
        return group != null ? group : "\0";
    }

    /**
     * Compares a contact by name using ignore case.
     *
     * @param other Contact to compare.
     * @return an integer less than, equal to, or greater than zero
     *         as this contact is less than, equal to, or greater than
     *         the specified contact.
     */
    public final int compareByName(Contact other)
    {
        // Both display names must be non-null.
        return this.displayName.toLowerCase().compareTo(
            other.displayName.toLowerCase());
    }

    /**
     * Called when a message from this contact arrived: the message proves the contact is online.
     *
     * @return <code>true</code> if the status changed and the entry must be placed again.
     */
    public boolean markOnline()
    {
        // Only 1 and 8 change to 0; any other status, such as one already 0, stays and the result
        // is false.
        if (statusCode == 1 || statusCode == 8)
        {
            statusCode = 0;
            return true;
        }
        return false;
    }
}

package unnamed;

/**
 * Base entry on a contact list.
 */
public class Contact2
{
    /**
     * jid must be non-null, because the constructors call parseJid, which calls indexOf on it.
     */
    public String jid = null;
    public String displayName = null;
    public int statusCode = -1;

    public int unreadCount = 0;

    /**
     * The phone flags and phoneNumber are set only by parseJid.
     */
    public boolean isPhone = false;
    public boolean isThreeDigitNumber = false;
    public boolean isFourDigitNumber = false;
    public String phoneNumber = null;

    /**
     * Constructor of contact class.
     *
     * @param jid identifier of contact.
     */
    public Contact2(String jid)
    {
        this.jid = jid;
        parseJid();
    }

    /**
     * Constructor of contact class.
     *
     * @param jid identifier of contact.
     * @param displayName name or nick of contact.
     */
    public Contact2(String jid, String displayName)
    {
        this.jid = jid;
        this.displayName = displayName;
        parseJid();
    }

    /**
     * Gets display name of contact.
     *
     * @return display name of contact.
     */
    public String getDisplayName()
    {
        return this.displayName;
    }

    /**
     * Checks if Internet service is supported by this client.
     *
     * @param service service to check.
     * @return <code>true</code> if supported.
     */
    public static boolean isKnownService(String service)
    {
        // Keep this suffix list in step with getServiceName.
        return service.equals("@a")
               || service.equals("@i")
               || service.equals(
                    "@m")
               || service.equals("@y")
               || service.equals("@g");
    }

    /**
     * Gets name of Internet service from JID.
     *
     * @param jid identifier to parse.
     * @return name of service.
     */
    public static String getServiceName(String jid)
    {
        // Returns null for any other suffix, including chat rooms ending in "@c".
        if (jid.endsWith("@a"))
        {
            return "aim";
        }
        if (jid.endsWith("@i"))
        {
            return "icq";
        }
        else if (jid.endsWith("@m"))
        {
            return "msn";
        }
        else if (jid.endsWith("@y"))
        {
            return "yahoo";
        }
        else if (jid.endsWith("@g"))
        {
            return "gtalk";
        }
        return null;
    }

    /**
     * Checks if specified JID is a chat room.
     *
     * @param jid JID to check.
     * @return <code>true</code> if JID is a chat room.
     */
    public static boolean isChatRoom(String jid)
    {
        return jid.endsWith("@c");
    }

    /**
     * Sorts array of contacts by name, ignoring case.
     *
     * @param contacts array of contacts to sort.
     */
    public static void sortByName(Contact2[] contacts)
    {
        // Selection-style exchange sort, O(n²) and not stable. Every display name must be
        // non-null. Arrays of 0 or 1 elements are left unchanged.
        for (int i = 0; i < contacts.length - 1; i++)
        {
            for (int j = i + 1; j < contacts.length; j++)
            {
                if (contacts[i].getDisplayName().toLowerCase()
                    .compareTo(
                        contacts[j].getDisplayName().toLowerCase()) > 0)
                {
                    Contact2 temp = contacts[j];
                    contacts[j] = contacts[i];
                    contacts[i] = temp;
                }
            }
        }
    }

    /**
     * Parses JID string to extract country code if phone.
     */
    private void parseJid()
    {
        // A JID with no "@" is taken as a phone number. The flags depend on how many digits are
        // extracted; other lengths set both flags false. JIDs with "@" keep phoneNumber null.
        if (jid.indexOf("@") == -1)
        {
            phoneNumber = TextUtil.extractNumber(jid);
            isPhone = true;
            isThreeDigitNumber = (phoneNumber.length() == 3);
            isFourDigitNumber = (phoneNumber.length() == 4);
        }
    }
}

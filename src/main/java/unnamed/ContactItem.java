package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item representing a contact in a contact list.
 */
public final class ContactItem extends Item2
{
    public Contact2 contact;
    private Animation unreadBlink;
    private int lastUnreadCount;

    /**
     * Constructor of item class.
     */
    public ContactItem(Screen host, Contact2 contact)
    {
        // Create base item
        super(host);

        // Initialize item
        this.height = Math.max(Fonts.regularFont.getHeight(),
                               Icons.getStatusIconHeight())
                      + 2;
        this.width = host.getContentWidth();
        setContact(contact);
        this.style.background.tileFlags = 1;
    }

    /**
     * Changes the contact represented by this item.
     *
     * @param contact contact that is represented.
     */
    private void setContact(Contact2 contact)
    {
        this.contact = contact;
        this.host.paintItem(this, false);
    }

    public final boolean isSelectable()
    {
        return true;
    }

    /**
     * Paints item on canvas.
     *
     * @param g graphics context where item can be painted.
     * @param isSelected specifies item state.
     */
    public final void paint(Graphics g, boolean isSelected)
    {
        // Prepare graphics objects
        g.setFont(Fonts.regularFont);
        if (isSelected)
        {
            this.style.background.fillColor = 0x0C6E8E;
            this.style.background.tileImage = Patterns.getImage(4);
            this.style.background.paint(g);
            g.setColor(0xFFFFFF);
        }
        else
        {
            this.style.background.fillColor = 0xFF000000;
            this.style.background.tileImage = null;
            this.style.background.paint(g);
            g.setColor(0x524848);
        }
        int xOffset = this.x + 1;
        boolean showIcon = true;

        // Shift right when the contact has a marker
        if (   contact instanceof Contact
            &&!(((Contact) contact).groupName()).equals("\u0000"))
        {
            xOffset += 8;
        }

        // Draw the blinking unread badge while there are unread messages
        if (contact.unreadCount > 0)
        {
            // Check if the badge is already created
            if (this.unreadBlink == null)
            {
                // Create the badge
                this.unreadBlink = new Animation(this, 
                                           Icons.getUnreadIcon(contact.unreadCount),
                                           Icons.getUnreadIconHeight(),
                                           500
                                          );
                this.host.startTicking(this);
            }
            else if (contact.unreadCount != this.lastUnreadCount)
            {
                // Show the new unread count
                this.unreadBlink.setFrames(Icons.getUnreadIcon(contact.unreadCount),
                                              Icons.getUnreadIconHeight());
            }
            this.lastUnreadCount = contact.unreadCount;
            this.unreadBlink.paint(g,
                                   xOffset,
                                   this.y + (this.height - Icons.getUnreadIconHeight()) / 2,
                                   Graphics.LEFT|Graphics.TOP);
            showIcon = this.unreadBlink.iconShown != 0;
        }
        else if (this.unreadBlink != null)
        {
            this.unreadBlink = null;
            this.host.stopTicking(this);
        }

        // Check type of contact object
        if (contact instanceof Contact)
        {
            // Declare images
            Image icon = null;

            // Check if item will be displayed with images
            if (showIcon)
            {
                if (contact.isThreeDigitNumber)
                {
                    icon = Icons.getThreeDigitIcon(contact.phoneNumber);
                }
                else if (contact.isFourDigitNumber)
                {
                    icon = Icons.getFourDigitIcon(contact.phoneNumber);
                }
                else if (((Contact) contact).subscription == 5)
                {
                    icon = Icons.getBlankIcon();
                }
                else
                {
                    icon = Icons.getStatusIcon(((Contact) contact).statusCode);
                }

                // Draw icon
                g.drawImage(icon,
                            xOffset,
                            this.y + (this.height - Icons.getStatusIconHeight()) / 2,
                            Graphics.LEFT|Graphics.TOP);
            }

            // Compute text horizontal position
            xOffset += Icons.getStatusIconHeight() + 2;

            // Draw contact name
            g.drawString(((Contact) contact).getDisplayName(),
                         xOffset,
                         this.y + (this.height - Fonts.regularFont.getHeight()) / 2,
                         Graphics.LEFT|Graphics.TOP);

            // Check if contact is mobile phone
            if (contact.isPhone)
            {
                int mood = ((Contact) contact).mood;
                if (mood != 0)
                {
                    g.drawImage(Icons.getMoodIcon(mood),
                                this.width - 1,
                                this.y + (this.height - Icons.getMoodIconHeight()) / 2,
                                Graphics.RIGHT|Graphics.TOP);
                }
            }
            else
            {
                // Draw service icon
                g.drawImage(
                    Icons.getNetworkIcon(Contact2.getServiceName(contact.jid)),
                    this.width - 1,
                    this.y + (this.height - Icons.getNetworkIconHeight()) / 2,
                    Graphics.RIGHT|Graphics.TOP);
            }
        }
        else if (contact instanceof Buddy)
        {
            // Prepare strings
            StringBuffer buddyDisplay = new StringBuffer();
            buddyDisplay.append(contact.getDisplayName());
            buddyDisplay.append(" (");
            if (((Buddy) contact).onlineCount >= 0)
            {
                buddyDisplay.append(((Buddy) contact).onlineCount);
                if (((Buddy) contact).onlineCount <= ((Buddy) contact).memberCount)
                {
                    buddyDisplay.append("/" + ((Buddy) contact).memberCount);
                }
            }
            else
            {
                buddyDisplay.append("?");
            }
            buddyDisplay.append(")");

            // Draw icon
            if (showIcon)
            {
                g.drawImage(Icons.getGroupChatIcon(),
                            xOffset,
                            this.y + (this.height - Icons.getStatusIconHeight()) / 2,
                            Graphics.LEFT|Graphics.TOP);
            }

            // Compute text horizontal position
            xOffset += Icons.getStatusIconHeight() + 2;

            // Draw buddy name
            g.drawString(buddyDisplay.toString(),
                         xOffset,
                         this.y + (this.height - Fonts.regularFont.getHeight()) / 2,
                         Graphics.LEFT|Graphics.TOP);
        }
    }

    /**
     * Repaints the item when its animation advances.
     */
    public final void tick()
    {
        if (   this.unreadBlink != null
            && this.unreadBlink.tick())
        {
            this.host.paintItem(this, false);
        }
    }
}

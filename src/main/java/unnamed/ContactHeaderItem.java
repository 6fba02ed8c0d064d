package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Non-selectable header row: a contact icon, a title with the name, and an optional mood icon on
 * the right.
 */
public final class ContactHeaderItem extends Item2
{
    private Contact2 contact;

    /**
     * Constructor of item class.
     */
    public ContactHeaderItem(Screen host, Contact2 contact)
    {
        // Create base item
        super(host);

        // Configure item
        this.height = Math.max(Icons.getStatusIconHeight(),
                               Fonts.boldFont.getHeight())
                      + 2;
        // Spans the full screen width, unlike ContactItem, which uses the content width.
        this.width = host.getWidth();
        this.contact = contact;
        this.style.background.fillColor = 0xAEE2ED;
        this.style.background.tileImage = Patterns.getImage(2);
        this.style.background.anchor = Graphics.LEFT|Graphics.BOTTOM;
        this.style.background.tileFlags = 1;
    }

    public final void requestRepaint()
    {
        this.host.paintItem(this, false);
    }

    public final boolean isSelectable()
    {
        return false;
    }

    public final void paint(Graphics g, boolean isSelected)
    {
        // Apply style
        this.style.background.paint(g);
        g.setFont(Fonts.boldFont);
        g.setColor(0x524848);
        int xOffset = 1;

        // Select appropriate icon
        Image icon = null;
        // Buddy is tested first. Other entries pick an icon by 3-digit code, then 4-digit code,
        // then status code.
        if (contact instanceof Buddy)
        {
            icon = Icons.getGroupChatIcon();
        }
        else if (contact.isThreeDigitNumber)
        {
            icon = Icons.getThreeDigitIcon(contact.phoneNumber);
        }
        else if (contact.isFourDigitNumber)
        {
            icon = Icons.getFourDigitIcon(contact.phoneNumber);
        }
        else
        {
            icon = Icons.getStatusIcon(contact.statusCode);
        }

        // Draw icon
        g.drawImage(icon,
                    xOffset,
                    this.y + (this.height - Icons.getStatusIconHeight()) / 2,
                    Graphics.LEFT|Graphics.TOP);
        xOffset += Icons.getStatusIconHeight() + 2;

        // Drop the title prefix when the text does not fit
        String headerName =
              Localization.getString(30)
            + " - "
            + Localization.getFormatted(34,
                                   new Object[] { contact.getDisplayName() });
        int nameWidth = Fonts.boldFont.stringWidth(headerName);
        // Room for text is the width minus the icon and two 2-pixel gaps. If "title - name" is
        // wider, only the name is drawn, which can still overflow.
        if (   this.width - Icons.getStatusIconHeight() - 2 - 2
             < nameWidth)
        {
            headerName =
                Localization.getFormatted(34,
                     new Object[] { contact.getDisplayName() });
            nameWidth = Fonts.boldFont.stringWidth(headerName);
        }

        // Draw header
        g.drawString(headerName,
                     xOffset,
                     this.y + (this.height - Fonts.boldFont.getHeight()) / 2,
                     Graphics.LEFT|Graphics.TOP);
        // Advance past the text so the mood icon is placed after it. The icon is drawn only if it
        // ends before the item width.
        xOffset += nameWidth + 2;

        if (   contact instanceof Contact
            && xOffset + Icons.getMoodIconHeight() < this.width)
        {
            // Check if mood icon should be displayed
            int mood = ((Contact) contact).mood;
            // A mood of 0 means no mood icon.
            if (mood != 0)
            {
                g.drawImage(
                    Icons.getMoodIcon(mood),
                    xOffset,
                    this.y + (this.height - Icons.getMoodIconHeight()) / 2,
                    Graphics.LEFT|Graphics.TOP);
            }
        }
    }
}

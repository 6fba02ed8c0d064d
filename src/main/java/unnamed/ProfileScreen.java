/*
 * Shows a popup with one label about a contact or group, and acts on that item when the user
 * accepts. The constructor picks the label text from the item's runtime type. handleEvent does one
 * of three things: applies the change through AppHost's connection and dismisses the popup,
 * dismisses it unchanged, or passes the key on to the parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class ProfileScreen extends Menu {

    private Contact2 item;

    public ProfileScreen(Screen parent, Contact2 item) {
        super(parent, false);
        this.item = item;
        Label l = new Label(this, 0x524848);
        // Buddy is tested first. Phone contacts and any other Contact2 fall through to message 38.
        if (item instanceof Buddy) {
            l.addText(Localization.getFormatted(39, new Object[] { item.getDisplayName() }));
        } else if (item instanceof Contact && !item.isPhone) {
            l.addText(Localization.getFormatted(40, new Object[] { item.getDisplayName() }));
        } else {
            l.addText(Localization.getFormatted(38, new Object[] { item.getDisplayName() }));
        }
        addItem(l);
    }

    public final void onItemChanged(Item2 item) {
    }

    public final void handleEvent(int keyCode) {
        // key 3 or FIRE accepts, key 1 closes, anything else goes to the parent
        if (keyCode == Canvas.KEY_NUM3 || super.parent.getGameAction(keyCode) == Canvas.FIRE) {
            // The cached Contact's subscription is changed before the connection is asked to
            // remove the jid.
            if (this.item instanceof Contact) {
                ((Contact) this.item).subscription = 4;
                AppHost.getConnection().removeContact(this.item.jid);
            } else if (this.item instanceof Buddy) {
                this.item.statusCode = 1;
                AppHost
                    .getConnection()
                    .updateGroup(this.item.jid, 1, 0);
                // The Buddy's status and the contact list are updated before the group bookmarks
                // are sent again.
                AppHost.getContactsScreen().refreshItem(this.item);
                AppHost.getConnection().syncGroups(AppHost.getContactsScreen().getGroups());
            }

            // An item that is neither Contact nor Buddy is only dismissed here.
            super.parent.dismissPopup();
        } else if (keyCode == Canvas.KEY_NUM1) {
            super.parent.dismissPopup();
        } else {
            super.parent.onAction(keyCode);
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Deletes a contact group. Accepting takes every member out of the group, on the screen and on the
 * server; declining only closes the popup.
 */
public final class GroupContactsDialog extends Menu {

    private Contact[] members;

    public GroupContactsDialog(Screen parent, String groupName, Contact[] members) {
        super(parent, false);
        this.members = members;
        Label l = new Label(this, 0x524848);
        l.addText(Localization.getString(202) + " " + groupName + "?");
        addItem(l);
    }

    /**
     * The dialog's only item is the label, so no change needs handling.
     */
    public final void onItemChanged(Item2 item) {
    }

    public final void handleEvent(int key) {
        // key 51 or fire deletes, key 49 closes, anything else goes to the parent
        if (key == Canvas.KEY_NUM3 || parent.getGameAction(key) == Canvas.FIRE) {
            // The group is cleared on the objects themselves, and the screen update and the server
            // save then get the same array.
            for (int i = 0; i < members.length; ++i) {
                members[i].group = null;
            }
            AppHost.getContactsScreen().updateItems(members);
            AppHost.getConnection().saveContacts(members);
            // The popup closes only after the screen update and the save call have returned.
            parent.dismissPopup();
        } else if (key == Canvas.KEY_NUM1) {
            parent.dismissPopup();
        } else {
            // Every other key goes to the parent screen's action handling.
            parent.onAction(key);
        }
    }
}

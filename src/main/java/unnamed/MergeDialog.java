package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Invitation into a group chat. Accepting joins the group, declining removes it on the server;
 * both then close the popup.
 */
public final class MergeDialog extends Menu {

    private Buddy group;

    public MergeDialog(Screen parent, Buddy group, Contact inviter) {
        super(parent, false);
        this.group = group;
        // The inviter may not be in the contact list, so its id stands in for a missing name.
        String name = inviter.getDisplayName() != null ? inviter.getDisplayName() : inviter.jid;
        Label l = new Label(this, 0x524848);
        l.addText(name + ": " + Localization.getFormatted(163, new Object[] { group.getDisplayName() }));
        addItem(l);
    }

    /**
     * There is nothing to react to, since the dialog holds only the label.
     */
    public final void onItemChanged(Item2 item) {
    }

    public final void handleEvent(int key) {
        // key 51 or fire joins, key 49 declines, anything else goes to the parent
        if (key == Canvas.KEY_NUM3 || parent.getGameAction(key) == Canvas.FIRE) {
            // Both answers send their request and close the popup at once; no reply is awaited
            // here.
            AppHost.getConnection().updateGroup(group.jid, 0, Cloner.getLastGroupTime(group.jid));
            parent.dismissPopup();
        } else if (key == Canvas.KEY_NUM1) {
            AppHost.getConnection().removeGroup(group.jid);
            parent.dismissPopup();
        } else {
            // Other keys reach the parent canvas, so its own keys keep working under the popup.
            parent.onAction(key);
        }
    }
}

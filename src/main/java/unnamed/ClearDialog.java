package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Exit confirmation. Accepting shuts the application down, declining only closes the popup.
 */
public final class ClearDialog extends Menu {

    public ClearDialog(Screen parent) {
        super(parent, false);
        Label l = new Label(this, 0x524848);
        l.addText(Localization.getString(255) + "?");
        addItem(l);
    }

    public final void onItemChanged(Item2 item) {
    }

    public final void handleEvent(int key) {
        // key 51 or fire exits, key 49 closes, anything else goes to the parent
        if (key == Canvas.KEY_NUM3 || parent.getGameAction(key) == Canvas.FIRE) {
            AppHost.shutdown();
        } else if (key == Canvas.KEY_NUM1) {
            // 49 is the key ChatScreen passes for the left role, so that role declines.
            parent.dismissPopup();
        } else {
            // Other keys, such as back, go to the parent's soft-key handling.
            parent.onAction(key);
        }
    }
}

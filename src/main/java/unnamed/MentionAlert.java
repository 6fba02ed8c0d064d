/*
 * Popup that offers to load a network's contacts. It shows one formatted line naming the network,
 * plays a confirmation sound when shown, and handles keys itself.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;

public final class MentionAlert extends Menu {
    private String network;

    /**
     * The network is stored without a prefix; "@" is added both when its service name is looked up
     * and when the message is addressed.
     */
    public MentionAlert(Screen parentScreen, String network) {
        super(parentScreen, false);
        this.network = network;
        Label alertLabel = new Label(this, 0x524848);
        alertLabel.addText(Localization.getFormatted(44, new Object[]{
                Localization.getNetworkName(Contact2.getServiceName("@" + network))}));
        addItem(alertLabel);
    }

    /**
     * Key 3 or FIRE sends an empty message to the network's gateway, which loads its contacts;
     * key 1 dismisses; other keys go to the screen.
     */
    public final void handleEvent(int keyCode) {
        if (keyCode == Canvas.KEY_NUM3 || this.parent.getGameAction(keyCode) == Canvas.FIRE) {
            AppHost.getConnection().sendMessage("@" + this.network, "");
            this.parent.dismissPopup();
        } else if (keyCode == Canvas.KEY_NUM1) {
            this.parent.dismissPopup();
        } else {
            this.parent.onAction(keyCode);
        }
    }

    public final void onShow() {
        // The sound is skipped in silent mode.
        if (!AppHost.isSilentMode()) {
            AlertType.CONFIRMATION.playSound(AppHost.getDisplay());
        }
    }

    /**
     * Item changes are ignored; only keys act.
     */
    public final void onItemChanged(Item2 item2) {
    }
}

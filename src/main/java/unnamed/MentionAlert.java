package unnamed;

import javax.microedition.lcdui.AlertType;

public final class MentionAlert extends Menu {
    private String username;

    public MentionAlert(Screen parentScreen, String name) {
        super(parentScreen, false);
        this.username = name;
        Label alertLabel = new Label(this, 0x524848);
        alertLabel.appendLine(Localization.getFormatted(44, new Object[]{
                Localization.getNetworkName(Text.clean("@" + name))}));
        addLayer(alertLabel);
    }

    /**
     * Key 51 or game action 8 replies to the mentioned user with an empty message; key 49
     * dismisses; other keys go to the screen.
     */
    public final void handleKey(int i) {
        if (i == 51 || this.screen.getGameAction(i) == 8) {
            AppHost.getMessenger().send("@" + this.username, "");
            this.screen.goBack();
        } else if (i == 49) {
            this.screen.goBack();
        } else {
            this.screen.handleKey(i);
        }
    }

    public final void playAlertSound() {
        if (!AppHost.isQuiet()) {
            AlertType.CONFIRMATION.playSound(AppHost.getDisplay());
        }
    }

    public final void onItemSelected(Item2 item2) {
    }
}

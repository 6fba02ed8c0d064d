/*
 * Builds a popup listing bytes sent and received in kilobytes, connection type, platform, free and
 * total memory, and the app version as lines of one Label. Key 1, key 3 or FIRE dismisses the
 * popup, and other keys go to the parent.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class DiagnosticsScreen extends Menu
{
    public DiagnosticsScreen(Screen parentScreen)
    {
        super(parentScreen, false);

        Label label = new Label(this, 0x524848);
        label.addText(Localization.getString(49), 1, Fonts.boldFont);

        label.addText(Localization.getFormatted(47, new String[] { formatKilobytes(AppHost.getConnection().bytesSent) }));

        label.addText(Localization.getFormatted(46, new String[] { formatKilobytes(AppHost.getConnection().bytesReceived) }));

        // Connection type 1 is shown as HTTP, and any other value as Socket.
        label.addText(Localization.getFormatted(293, new String[] { AppHost.getConnectionType() == 1 ? "HTTP" : "Socket" }));

        label.addText(Localization.getFormatted(48, new Object[] { Device.getPlatform() }));

        // Requests a garbage collection first, so unreachable objects are less likely to count as
        // used. Both memory figures are whole kilobytes, truncated.
        Runtime.getRuntime().gc();
        label.addText(Localization.getFormatted(294, new String[] { Long.toString(Runtime.getRuntime().freeMemory() / 1024L) }));

        label.addText(Localization.getFormatted(295, new String[] { Long.toString(Runtime.getRuntime().totalMemory() / 1024L) }));

        label.addText(Localization.getFormatted(50, new Object[] { AppHost.getVersion() }));

        addItem(label);
    }

    public final void handleEvent(int keyCode) {
        // Keys 3, 1 and FIRE all dismiss the popup. Every other key is passed to the parent's
        // onAction.
        if ((keyCode == Canvas.KEY_NUM3) || (this.parent.getGameAction(keyCode) == Canvas.FIRE))
            this.parent.dismissPopup();
        else if (keyCode == Canvas.KEY_NUM1)
            this.parent.dismissPopup();
        else
            this.parent.onAction(keyCode);
    }

    public final void onItemChanged(Item2 child)
    {
    }

    /**
     * Whole kilobytes, a comma, then one digit for the remainder in tenths. For example, 2560
     * gives 2 and 512*10/1024 = 5, so "2,5".
     */
    private static String formatKilobytes(int bytes)
    {
        return new StringBuffer().append(Integer.toString(bytes / 1024)).append(",").append(Integer.toString(bytes % 1024 * 10 / 1024)).toString();
    }
}

/*
 * A non-selectable strip across the screen width that shows two soft-key labels in the title font.
 * Each label goes to the left or right edge according to Device.isSwapSoftKeys(). The setters
 * repaint at once through the host. The key tests map codes to the same sides, so each label and
 * its key agree.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class StatusBar extends Item2
{
    private String leftText;
    private String selectText;

    public StatusBar(Screen screen)
    {
        super(screen);

        this.style.background.fillColor = Palette.colorGrayMid;
        this.style.background.tileFlags = 1;
        this.style.textColor = Palette.colorBlack;
        // Height is one title-font line plus 2 pixels, matching the text drawn at y + 1.
        this.height = (Fonts.titleFont.getHeight() + 2);
        this.width = screen.getWidth();
    }

    public final void setLeftText(String text) {
        this.leftText = text;
        this.host.paintItem(this, false);
    }

    public final void setSelectText(String text) {
        this.selectText = text;
        this.host.paintItem(this, false);
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paint(Graphics g, boolean hasFocus)
    {
        this.style.background.paint(g);
        g.setFont(Fonts.titleFont);
        g.setColor(this.style.textColor);

        // Anchor 20 is TOP|LEFT at x + 2, and 24 is TOP|RIGHT at the right edge minus 2. Without
        // swapping, leftText sits at the right edge and selectText at the left.
        if (this.leftText != null) {
            if (Device.isSwapSoftKeys())
                g.drawString(this.leftText, this.x + 2, this.y + 1, 20);
            else {
                g.drawString(this.leftText, this.x + this.width - 2, this.y + 1, 24);
            }
        }

        if (this.selectText != null)
            if (Device.isSwapSoftKeys())
                g.drawString(this.selectText, this.x + this.width - 2, this.y + 1, 24);
            else
                g.drawString(this.selectText, this.x + 2, this.y + 1, 20);
    }

    /**
     * Without swapping, the physical right soft key counts as the left one, matching where paint
     * puts leftText.
     */
    public static boolean isLeftSoftKey(int keyCode)
    {
        return ((Device.getLeftSoftKey() == keyCode) && (Device.isSwapSoftKeys())) || ((Device.getRightSoftKey() == keyCode) && (!Device.isSwapSoftKeys()));
    }

    public final boolean isSelectKey(int keyCode)
    {
        // FIRE also counts as select.
        return ((Device.getRightSoftKey() == keyCode) && (Device.isSwapSoftKeys())) || ((Device.getLeftSoftKey() == keyCode) && (!Device.isSwapSoftKeys())) || (Canvas.FIRE == this.host.getGameAction(keyCode));
    }
}

/*
 * Draws one line of text in a fixed font, sized to exactly that string, with a highlight bar
 * behind it when focused.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text label. It is selectable only when the selectable flag is set, and that flag is false after
 * construction.
 */
public final class LabelItem extends Item2 {
    private String text;
    private Font font;
    public boolean selectable;

    public final boolean isSelectable() {
        return selectable;
    }

    public final void paint(Graphics gfx, boolean focused) {
        super.style.background.paint(gfx);
        gfx.setFont(font);
        gfx.setColor(super.style.textColor);
        // The bar is filled in the text color. The text is then drawn in selectedTextColor, or,
        // when that equals 0xFF000000, in the RGB inverse of the text color, so 0x202020 text is
        // drawn in 0xDFDFDF.
        if (focused) {
            gfx.fillRect(x, y, width, font.getHeight());
            if (super.style.selectedTextColor != 0xFF000000) {
                gfx.setColor(super.style.selectedTextColor);
            } else {
                gfx.setColor(
                        255 - gfx.getRedComponent(),
                        255 - gfx.getGreenComponent(),
                        255 - gfx.getBlueComponent());
            }
        }
        gfx.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public LabelItem(Screen parent, String text, Font font, int textColor) {
        super(parent);
        selectable = false;
        this.text = text;
        this.font = font;
        super.style.textColor = textColor;
        super.width = font.stringWidth(text);
        super.height = font.getHeight();
    }
}

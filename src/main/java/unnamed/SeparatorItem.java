/*
 * A five-pixel, non-selectable row as wide as the screen content; it paints the screen theme's
 * background and a line in the theme's line colour two pixels down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SeparatorItem extends Item2 {
    private Theme theme;

    public SeparatorItem(Screen screen) {
        super(screen);
        theme = (Theme) screen.getTheme();
        height = 5;
        width = screen.getContentWidth();
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paint(Graphics g, boolean isFocused) {
        theme.background.paint(g);
        g.setColor(theme.lineColor);
        g.drawLine(x, y + 2, x + width, y + 2);
    }
}

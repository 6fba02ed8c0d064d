package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SeparatorItem extends Item2 {
    private Theme owner;

    public SeparatorItem(Screen screen) {
        super(screen);
        owner = (Theme) screen.getTheme();
        height = 5;
        width = screen.getContentWidth();
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paint(Graphics g, boolean isFocused) {
        owner.background.paint(g);
        g.setColor(owner.lineColor);
        // Draws a one pixel line through the middle of the 5 pixel row.
        g.drawLine(x, y + 2, x + width, y + 2);
    }
}

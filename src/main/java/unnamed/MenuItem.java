/*
 * A single menu row drawn with the screen's Theme: an optional icon, then a label, each centered
 * vertically, with colors chosen by focus and selectability. Size is fixed at construction from
 * the font, icon and label, and width is capped at the host's content width. Key 3 or FIRE reports
 * the row to the host's onItemSelected. id, subMenu and data are public fields that this class
 * only stores.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem extends Item2
{
    public int id;
    public String label;
    public boolean selectable;
    public Image icon = null;
    public ActionMenu subMenu;
    public Object data;
    private Theme theme;

    public MenuItem(Screen screen, int id, String label, boolean selectable, ActionMenu subMenu, Object data) {
        super(screen);

        this.id = id;
        this.label = label;
        this.selectable = selectable;
        this.subMenu = subMenu;
        this.data = data;
        this.theme = ((Theme)screen.getTheme());
        this.height = this.theme.font.getHeight() + 2;
        // computeWidth reads theme, label and icon, so it runs after they are set.
        this.width = computeWidth();
    }

    public MenuItem(Screen screen, int id, String label, boolean selectable, Image icon, ActionMenu subMenu, Object data) {
        super(screen);

        this.id = id;
        this.label = label;
        this.selectable = selectable;
        this.icon = icon;
        this.subMenu = subMenu;
        this.data = data;
        this.theme = ((Theme)screen.getTheme());
        // This constructor reads the icon's height, so icon must not be null. A 16-pixel icon with
        // a 12-pixel font gives a height of 18.
        this.height = (Math.max(this.theme.font.getHeight(), icon.getHeight()) + 2);
        this.width = computeWidth();
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public final void handleKey(int keyCode) {
        if ((keyCode == Canvas.KEY_NUM3) || (this.host.getGameAction(keyCode) == Canvas.FIRE))
            this.host.onItemSelected(this);
    }

    public final void paint(Graphics g, boolean hasFocus)
    {
        if (hasFocus)
            this.theme.focusBackground.paint(g);
        else {
            this.theme.background.paint(g);
        }
        int leftPos = this.x;

        if (this.icon != null) {
            // Anchor 20 is TOP|LEFT. With height 18 and a 16-pixel icon, the icon sits 1 pixel
            // below the row top, and the label then starts the icon width plus 2 to the right.
            g.drawImage(this.icon, leftPos + 1, this.y + (this.height - this.icon.getHeight()) / 2, 20);

            leftPos += this.icon.getWidth() + 2;
        }

        // Focused rows use focusColor, or disabledFocusColor when not selectable. Unfocused rows
        // use disabledColor when not selectable and textColor otherwise.
        if (hasFocus)
        {
            if (this.selectable)
                g.setColor(this.theme.focusColor);
            else
                g.setColor(this.theme.disabledFocusColor);
        }
        else if (!this.selectable)
            g.setColor(this.theme.disabledColor);
        else {
            g.setColor(this.theme.textColor);
        }
        g.setFont(this.theme.font);
        g.drawString(this.label, leftPos + 1, this.y + (this.height - this.theme.font.getHeight()) / 2, 20);
    }

    private int computeWidth() {
        int w = this.theme.font.stringWidth(this.label) + 2;

        if (this.icon != null) {
            w += this.icon.getWidth() + 2;
        }

        // The width is capped at the content width, so a 150-pixel label in a 128-pixel content
        // area gives 128.
        if (w > this.host.getContentWidth()) {
            return this.host.getContentWidth();
        }
        return w;
    }
}

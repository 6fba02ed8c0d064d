package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FileItem extends Item2 {
    public String label;
    public boolean expanded;
    public int onlineCount;
    public Vector children;

    public FileItem(Screen screen, String groupName) {
        super(screen);
        if (groupName.equals("\u0000")) {
            this.height = 0;
        } else {
            this.height = Math.max(Fonts.boldFont.getHeight(), Icons.getToggleIconHeight()) + 2;
        }
        this.width = screen.getContentWidth();
        this.style.background.tileFlags = 1;
        this.label = groupName;
        this.children = new Vector();
    }

    public final boolean isSelectable() {
        if (this.label.equals("\u0000")) {
            return false;
        }
        return true;
    }

    public final void paint(Graphics g, boolean focused) {
        if (this.height > 0) {
            g.setFont(Fonts.boldFont);
            if (focused) {
                this.style.background.fillColor = 0x0c6e8e;
                this.style.background.tileImage = Patterns.getImage(4);
                this.style.background.paint(g);
                g.setColor(0xffffff);
            } else {
                this.style.background.fillColor = 0xFF000000;
                this.style.background.tileImage = null;
                this.style.background.paint(g);
                g.setColor(0x524848);
            }
            g.drawImage(Icons.getToggleIcon(this.expanded), this.x + 1,
                    this.y + ((this.height - Icons.getToggleIconHeight()) / 2),
                    Graphics.TOP | Graphics.LEFT);
            String text = this.label.startsWith("\u0000") ? this.label.substring(1) : this.label;
            g.drawString(new StringBuffer().append(text).append(" (").append(this.onlineCount).append("/")
                    .append(this.children.size()).append(")").toString(), this.x + 4 + Icons.getStatusIconHeight(),
                    this.y + ((this.height - Fonts.regularFont.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Progress bar shown while a snapshot is encoded: a frame as wide as the content, filled to the
 * given percentage with the item's background (colour plus a horizontally repeated tile).
 */
public final class TextItem extends Item2 {
    private int progress;

    public TextItem(Screen screen, int height) {
        super(screen);
        this.height = height;
        this.width = screen.getContentWidth();
        // Same bar look as a focused FileItem
        this.style.background.fillColor = 0x0c6e8e;
        this.style.background.tileFlags = 1;
    }

    public final void setBackground(Image image) {
        this.style.background.tileImage = image;
    }

    /**
     * Stores the percentage (clamped to 0..100) and repaints the bar at once.
     */
    public final void setProgress(int pct) {
        // 150 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, pct));
        // The repaint is forced, so the bar shows the new value before this returns.
        this.host.paintItem(this, true);
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paint(Graphics g, boolean focused) {
        // One pixel of frame on each side is left out: width 102 at 50% fills 50 pixels.
        int barWidth = ((this.width - 2) * this.progress) / 100;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        if (barWidth > 0) {
            g.clipRect(this.x + 1, this.y + 1, barWidth, this.height - 2);
            this.style.background.paint(g);
            // The clip is put back so the frame below is drawn in full.
            g.setClip(cx, cy, cw, ch);
        }
        g.setColor(0x524848);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
    }
}

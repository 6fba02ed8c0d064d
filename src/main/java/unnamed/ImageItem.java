/*
 * Shows a fixed image as a non-selectable item, sized from the image plus spacing and outlined
 * when focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Item2 {
    private Image image;
    private boolean selectable;

    public final boolean isSelectable() {
        return selectable;
    }

    public final void paint(Graphics gfx, boolean focused) {
        super.style.background.paint(gfx);
        gfx.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        if (focused) {
            gfx.setColor(Palette.colorAzure);
            gfx.drawRect(x, y, width, height);
        }
    }

    public ImageItem(Screen host, Image image, int spacing) {
        super(host);
        selectable = false;
        this.image = image;
        // The image is drawn at the item's top-left corner, so the extra 2*spacing appears to its
        // right and below. A 16x16 image with spacing 2 gives a 20x20 item.
        super.width = image.getWidth() + 2 * spacing;
        super.height = image.getHeight() + 2 * spacing;
    }
}

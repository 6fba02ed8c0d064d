/*
 * Lets a menu act as a nested Screen. Items, focus, scrolling and painting go to its LayerStack,
 * while size, display, game actions and repaint requests go up to the parent screen. A subclass
 * supplies handleEvent and onItemChanged, and item selections reach onItemChanged through
 * onItemSelected. A further menu is placed on top through setMenu, and close clears it by passing
 * null.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class Menu implements Screen {
    public Screen parent;
    public LayerStack layers;
    /**
     * When true, pixel requests are served by this menu's LayerStack; otherwise they are passed to
     * the parent.
     */
    public boolean ownsBuffer;
    /**
     * While false, refresh does nothing and paintItem forwards only items hosted by a Menu.
     */
    public boolean drawEnabled;

    public abstract void handleEvent(int keyCode);

    public Menu(Screen parent, boolean allocateBuffer) {
        drawEnabled = true;
        // parent must be set before the LayerStack is built, because getWidth and getHeight take
        // their values from it.
        this.parent = parent;
        ownsBuffer = allocateBuffer;
        layers = new LayerStack(this, this.getWidth(), getHeight(), new DefaultTheme(allocateBuffer));
    }

    public abstract void onItemChanged(Item2 item);

    public void close() {
        setMenu(null);
    }

    public void setFocus(int index) {
        layers.setFocus(index);
    }

    public final boolean moveFocus(boolean down) {
        return layers.moveFocus(down);
    }

    public void onShow() {}

    public Menu(Screen parent, Style theme) {
        drawEnabled = true;
        this.parent = parent;
        // Bit 0x10 of the theme flags selects an own buffer. The masked value is 16 or 0, so the
        // comparison is true exactly when the bit is set.
        ownsBuffer = ((theme.flags & 0x10) > 1);
        layers = new LayerStack(this, this.getWidth(), getHeight(), theme);
    }

    public final void paint(Graphics gfx) {
        layers.paint(gfx);
    }

    public final void paintItem(Item2 item, boolean force) {
        // && binds tighter than ||, so an item hosted by a Menu is forwarded even when drawing is
        // disabled or the item lies outside the visible layers.
        if (drawEnabled && layers.isItemVisible(item) || item.host instanceof Menu) {
            parent.paintItem(item, force);
        }
    }

    public final void addItem(Item2 item) {
        layers.add(item);
    }

    public final void addItems(Item2[] items) {
        layers.addItems(items);
    }

    public final void startTicking(Item2 item) {
        layers.startTicking(item);
    }

    public final void clearItem(Item2 item) {}

    public final void refresh() {
        if (drawEnabled) {
            parent.requestRepaint();
        }
    }

    public final void stopTicking(Item2 item) {
        layers.stopTicking(item);
    }

    public final Item2 getCurrentItem() {
        return layers.getCurrentItem();
    }

    public final int getGameAction(int code) {
        return parent.getGameAction(code);
    }

    public final void scrollDown() {
        layers.scrollLine(true);
    }

    public final void setScroll(int scroll) {
        layers.setScroll(scroll);
    }

    public final void focusItem(Item2 item) {
        layers.focusItem(item);
    }

    public final void scrollLine(boolean down) {
        layers.scrollLine(down);
    }

    public final int getHeight() {
        return parent.getHeight();
    }

    public final int getWidth() {
        return parent.getWidth();
    }

    public final int[] getPixelBuffer() {
        return layers.getPixels();
    }

    public final int[] getPixels() {
        if (ownsBuffer) {
            return layers.getPixels();
        }
        return parent.getPixels();
    }

    public final int[] getPixelsCopy() {
        if (ownsBuffer) {
            return layers.getPixelsCopy();
        }
        return parent.getPixelsCopy();
    }

    public final void setParent(Screen parent) {
        // Only a different parent triggers a resize of the layers to its width and height; passing
        // the same parent leaves the layout untouched.
        if (!this.parent.equals(parent)) {
            this.parent = parent;
            layers.resize(parent.getWidth(), parent.getHeight());
        }
    }

    public final int getFocusIndex() {
        return layers.getFocusIndex();
    }

    public final void setMenu(Menu next) {
        layers.setMenu(next);
    }

    public final Style getTheme() {
        return layers.theme;
    }

    public final int getScroll() {
        return layers.getScroll();
    }

    public final Display getDisplay() {
        return parent.getDisplay();
    }

    public final void requestRepaint() {
        refresh();
    }

    public final int[] getBounds() {
        return layers.bounds();
    }

    public final int[] getCanvasBounds() {
        return layers.canvasBounds();
    }

    public final int getContentWidth() {
        // The third element of the LayerStack bounds is taken as the width.
        return getBounds()[2];
    }

    public final int getItemCount() {
        return layers.count();
    }

    public final int[] getPreferredSize() {
        return layers.getPreferredSize();
    }

    /**
     * Selection reported by an item; the subclass handles it in onItemChanged.
     */
    public void onItemSelected(Item2 item) {
        onItemChanged(item);
    }

    /**
     * A key the popup does not use goes up to the parent.
     */
    public void onAction(int keyCode) {
        parent.onAction(keyCode);
    }

    /**
     * Closes the popup shown over this menu.
     */
    public void dismissPopup() {
        close();
    }
}

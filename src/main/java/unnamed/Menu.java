package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A nested screen. Items are kept in a LayerStack, while size, input and display come from the
 * parent.
 */
public abstract class Menu implements Screen {
    public Screen parent;
    public LayerStack itemManager;
    public boolean ownsBuffer;
    public boolean drawEnabled;

    public abstract void handleEvent(int event);

    /**
     * getWidth and getHeight read from the parent, so parent must be set before the LayerStack is
     * created.
     */
    public Menu(Screen menu, boolean allocateBuffer) {
        drawEnabled = true;
        parent = menu;
        ownsBuffer = allocateBuffer;
        itemManager = new LayerStack(this, this.getWidth(), getHeight(), new DefaultTheme(allocateBuffer));
    }

    public abstract void onItemChanged(Item2 item);

    public void close() {
        setNext((Menu) null);
    }

    public void setItemIndex(int index) {
        itemManager.setFocus(index);
    }

    public final boolean setFocused(boolean focused) {
        return itemManager.setFocused(focused);
    }

    public void onShow() {}

    public Menu(Screen menu, Style preferences) {
        drawEnabled = true;
        parent = menu;
        // True exactly when bit 0x10 is set.
        ownsBuffer = ((preferences.flags & 0x10) > 1);
        itemManager = new LayerStack(this, this.getWidth(), getHeight(), preferences);
    }

    public final void paint(Graphics gfx) {
        itemManager.paint(gfx);
    }

    public final void paintItem(Item2 item, boolean useSelected) {
        // && binds tighter than ||. Items hosted by a Menu are always forwarded; other items only
        // when drawing is enabled and the item is visible.
        if (drawEnabled && itemManager.isItemVisible(item) || item.host instanceof Menu) {
            parent.paintItem(item, useSelected);
        }
    }

    public final void addItem(Item2 item) {
        itemManager.add(item);
    }

    public final void setItems(Item2[] items) {
        itemManager.setItems(items);
    }

    public final void removeItem(Item2 item) {
        itemManager.removeItem(item);
    }

    public final void clearItem(Item2 item) {}

    public final void refresh() {
        if (drawEnabled) {
            parent.requestRepaint();
        }
    }

    public final void moveItemUp(Item2 item) {
        itemManager.moveItemUp(item);
    }

    public final Item2 getCurrentItem() {
        return itemManager.getCurrentItem();
    }

    public final int getGameAction(int code) {
        return parent.getGameAction(code);
    }

    public final void scrollDown() {
        itemManager.setVisible(true);
    }

    public final void setScroll(int scroll) {
        itemManager.setScroll(scroll);
    }

    public final void focusItem(Item2 item) {
        itemManager.focusItem(item);
    }

    public final void setVisible(boolean removeFocus) {
        itemManager.setVisible(removeFocus);
    }

    public final int getHeight() {
        return parent.getHeight();
    }

    public final int getWidth() {
        return parent.getWidth();
    }

    public final int[] getPixelBuffer() {
        return itemManager.getPixels();
    }

    /**
     * Uses its own LayerStack buffer only when it owns one; otherwise it uses the parent's.
     */
    public final int[] getPixels() {
        if (ownsBuffer) {
            return itemManager.getPixels();
        }
        return parent.getPixels();
    }

    public final int[] getPixelsCopy() {
        if (ownsBuffer) {
            return itemManager.getPixelsCopy();
        }
        return parent.getPixelsCopy();
    }

    public final void setParent(Screen parent) {
        // The LayerStack is resized only when the parent actually changes.
        if (!this.parent.equals(parent)) {
            this.parent = parent;
            itemManager.resize(parent.getWidth(), parent.getHeight());
        }
    }

    public final int getItemIndex() {
        return itemManager.getItemIndex();
    }

    public final void setNext(Menu next) {
        itemManager.setMenu(next);
    }

    public final Style getTheme() {
        return itemManager.theme;
    }

    public final int getScroll() {
        return itemManager.getScroll();
    }

    public final Display getDisplay() {
        return parent.getDisplay();
    }

    public final void requestRepaint() {
        refresh();
    }

    public final int[] getBounds() {
        return itemManager.bounds();
    }

    public final int[] getCanvasBounds() {
        return itemManager.canvasBounds();
    }

    public final int getContentWidth() {
        return getBounds()[2];
    }

    public final int getItemCount() {
        return itemManager.count();
    }

    public final int[] getPreferredSize() {
        return itemManager.getPreferredSize();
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

package unnamed;

import javax.microedition.lcdui.Canvas;

public class ActionMenu extends Menu {
    public ResultCallback listener;
    private ActionMenu subMenu;
    /** The bottom margin the theme had before the first open; -1 until then. */
    private int ownBottomMargin = -1;

    public ActionMenu(Screen screen) {
        super(screen, new Theme());
        this.listener = null;
        this.subMenu = null;
    }

    public ActionMenu(Screen screen, Style theme) {
        super(screen, theme);
        this.listener = null;
        this.subMenu = null;
    }

    /**
     * Keys go to an open submenu first; UP and DOWN move focus up and down, scrolling
     * when focus cannot move.
     */
    public final void handleEvent(int keyCode) {
        if (this.subMenu != null) {
            this.subMenu.handleEvent(keyCode);
            return;
        }
        Item2 selectedItem = getCurrentItem();
        if (selectedItem != null) {
            selectedItem.handleKey(keyCode);
        }
        switch (this.parent.getGameAction(keyCode)) {
            case Canvas.UP:
                if (!moveFocus(false)) {
                    scrollLine(false);
                    return;
                }
                return;
            case Canvas.RIGHT:
                if (selectedItem instanceof MenuItem) {
                    openSubMenu((MenuItem) selectedItem);
                    return;
                }
                return;
            case Canvas.DOWN:
                if (!moveFocus(true)) {
                    scrollLine(true);
                    return;
                }
                return;
            // FIRE is not passed on, because selection reaches onItemSelected separately.
            case Canvas.FIRE:
                return;
            default:
                handleKey(keyCode);
                return;
        }
    }

    public final void handleKey(int keyCode) {
        // LEFT or key 1 closes the submenu or leaves the screen.
        if (Canvas.LEFT == this.parent.getGameAction(keyCode) || keyCode == Canvas.KEY_NUM1) {
            goBack();
        } else {
            this.parent.onAction(keyCode);
        }
    }

    public final void goBack() {
        if (this.subMenu != null) {
            closeSubMenu();
        } else {
            this.parent.dismissPopup();
        }
    }

    /**
     * A submenu closing through this menu closes only the submenu.
     */
    public void dismissPopup() {
        goBack();
    }

    /**
     * Items with their own submenu open it; others close any submenu and report their id and data
     * to the listener.
     */
    public final void onItemChanged(Item2 item2) {
        if (this.listener != null && (item2 instanceof MenuItem)) {
            MenuItem menuItem = (MenuItem) item2;
            if (menuItem.subMenu != null) {
                openSubMenu(menuItem);
            } else {
                closeSubMenu();
                this.listener.onResult(menuItem.id, menuItem.data);
            }
        }
    }

    private void closeSubMenu() {
        if (this.subMenu != null) {
            setMenu(null);
            this.subMenu = null;
        }
    }

    /**
     * The submenu inherits this menu's listener so its leaf items report to the same place.
     */
    private void openSubMenu(MenuItem menuItem) {
        if (menuItem.subMenu != null) {
            this.subMenu = menuItem.subMenu;
            int[] bounds = getBounds();
            int[] preferredSize = this.subMenu.getPreferredSize();
            Style theme = this.subMenu.getTheme();
            if (this.subMenu.ownBottomMargin < 0) {
                this.subMenu.ownBottomMargin = theme.margins[3];
            }
            // Grow the submenu's own bottom margin so the submenu opens below the selected item
            theme.margins[3] = Math.max(this.subMenu.ownBottomMargin,
                    (bounds[3] - theme.margins[1] - theme.paddings[1]) - theme.paddings[3]
                            - Math.max((menuItem.y + menuItem.height) + 7, preferredSize[1]));
            this.subMenu.focusItem(null);
            this.subMenu.listener = this.listener;
            setMenu(this.subMenu);
        }
    }
}

package unnamed;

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
     * Keys go to an open submenu first; game actions 1 and 6 move focus up and down, scrolling
     * when focus cannot move.
     */
    public final void handleEvent(int i) {
        if (this.subMenu != null) {
            this.subMenu.handleEvent(i);
            return;
        }
        Item2 selectedItem = getCurrentItem();
        if (selectedItem != null) {
            selectedItem.handleKey(i);
        }
        switch (this.parent.getGameAction(i)) {
            case 1:
                if (!setFocused(false)) {
                    setVisible(false);
                    return;
                }
                return;
            case 5:
                if (selectedItem instanceof MenuItem) {
                    openSubMenu((MenuItem) selectedItem);
                    return;
                }
                return;
            case 6:
                if (!setFocused(true)) {
                    setVisible(true);
                    return;
                }
                return;
            // Game action 8 is not passed on, because selection reaches onItemSelected separately.
            case 8:
                return;
            default:
                handleKey(i);
                return;
        }
    }

    public final void handleKey(int i) {
        // Game action 2 or key 49 closes the submenu or leaves the screen.
        if (2 == this.parent.getGameAction(i) || i == 49) {
            goBack();
        } else {
            this.parent.onAction(i);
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
            if (menuItem.listener != null) {
                openSubMenu(menuItem);
            } else {
                closeSubMenu();
                this.listener.onResult(menuItem.id, menuItem.data);
            }
        }
    }

    private void closeSubMenu() {
        if (this.subMenu != null) {
            setNext((Menu) null);
            this.subMenu = null;
        }
    }

    /**
     * The submenu inherits this menu's listener so its leaf items report to the same place.
     */
    private void openSubMenu(MenuItem menuItem) {
        if (menuItem.listener != null) {
            this.subMenu = menuItem.listener;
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
            setNext(this.subMenu);
        }
    }
}

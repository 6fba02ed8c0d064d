package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Soft-key labels of the canvases and the popups shown over them.
 *
 * Each canvas has two labels: left (back or menu; key 49 for a popup, a non-OK Command) and select
 * (key 51, Command.OK). With a StatusBar they are drawn in the bar, otherwise they are Commands
 * on the canvas. Popups wait in one FIFO queue and only the head is shown, with its own labels;
 * closing it shows the next one or gives the canvas its labels back.
 */
public final class Navigator {
  // BaseCanvas -> {StatusBar bar, String left, String select, Command left, Command select,
  // Boolean shows popups of hidden canvases}
  private static Hashtable screens = new Hashtable();
  // {Menu popup, String left, String select}; element 0 is shown
  private static Vector popups = new Vector();

  /**
   * Records the canvas's own labels and shows them, unless a popup is shown over it.
   */
  public static synchronized void setScreen(BaseCanvas s, StatusBar bar, String left, String select) {
    // record creates the entry on first use, so this also registers a canvas.
    Object[] r = record(s);
    r[0] = bar;
    r[1] = left;
    r[2] = select;
    if (!hasPopup(s)) {
      apply(s, left, select);
    }
  }

  /**
   * The canvas became visible: the head popup moves onto it if its own canvas is hidden, and the
   * labels are applied again.
   */
  public static synchronized void show(BaseCanvas s) {
    // The flag stays set until release; present only moves a popup onto a canvas marked so.
    record(s)[5] = Boolean.TRUE;
    if (!popups.isEmpty()) {
      Object[] e = (Object[]) popups.elementAt(0);
      Menu p = (Menu) e[0];
      // Moving comes first, since it can make s the popup's root for the check below.
      moveTo(p, s);
      if (root(p) == s) {
        s.setMenu(p);
        apply(s, (String) e[1], (String) e[2]);
        return;
      }
    }
    // A popup nested in another Menu keeps its own root, so s then gets its own labels.
    restore(s);
  }

  /**
   * Sets the select label; null removes it.
   */
  public static synchronized void setSelectLabel(BaseCanvas s, String select) {
    record(s)[2] = select;
    if (!hasPopup(s)) {
      restore(s);
    }
  }

  public static synchronized void setLeftCommand(BaseCanvas s, String left) {
    record(s)[1] = left;
    if (!hasPopup(s)) {
      restore(s);
    }
  }

  /**
   * Queues the popup; it is shown at once if no other popup is. A popup that is queued already is
   * not queued twice; if it is the shown one, it is put over its canvas again (a canvas may have
   * removed it with setMenu(null)).
   */
  public static synchronized void showDialog(Menu p, String left, String select) {
    for (int i = 0; i < popups.size(); i++) {
      if (((Object[]) popups.elementAt(i))[0] == p) {
        if (i == 0) {
          root(p).setMenu(p);
          apply(root(p), left, select);
        }
        return;
      }
    }
    popups.addElement(new Object[] {p, left, select});
    // Only the first queued popup is presented here; later ones wait for closeDialog.
    if (popups.size() == 1) {
      present();
    }
  }

  /**
   * Closes the shown popup, then shows the next one or restores the canvas labels.
   */
  public static synchronized void closeDialog() {
    if (popups.isEmpty()) {
      return;
    }
    // The root is taken before the entry is removed. Clearing the menu before present lets the
    // next popup take the same canvas.
    BaseCanvas s = root((Menu) ((Object[]) popups.elementAt(0))[0]);
    popups.removeElementAt(0);
    s.setMenu(null);
    restore(s);
    present();
  }

  public static boolean isPopupShown() {
    return !popups.isEmpty();
  }

  public static Menu getPopup() {
    return popups.isEmpty() ? null : (Menu) ((Object[]) popups.elementAt(0))[0];
  }

  /**
   * The canvas is left for good: its labels and its queued popups are dropped.
   */
  public static synchronized void release(BaseCanvas s) {
    screens.remove(s);
    boolean headDropped = false;
    // Walking backwards keeps the indices still to visit valid after a removal.
    for (int i = popups.size() - 1; i >= 0; i--) {
      if (root((Menu) ((Object[]) popups.elementAt(i))[0]) == s) {
        popups.removeElementAt(i);
        headDropped |= i == 0;
      }
    }
    if (headDropped) {
      s.setMenu(null);
      present();
    }
  }

  private static void present() {
    if (popups.isEmpty()) {
      return;
    }
    Object[] e = (Object[]) popups.elementAt(0);
    Menu p = (Menu) e[0];
    Displayable d = AppHost.getDisplay().getCurrent();
    // Without a registered, shown current canvas the popup stays on the canvas it was opened over.
    if (d instanceof BaseCanvas && screens.containsKey(d) && record((BaseCanvas) d)[5] != null) {
      moveTo(p, (BaseCanvas) d);
    }
    BaseCanvas s = root(p);
    s.setMenu(p);
    apply(s, (String) e[1], (String) e[2]);
    p.onShow();
  }

  /**
   * A popup opened straight over another canvas, which is hidden now, is shown over s instead.
   */
  private static void moveTo(Menu p, BaseCanvas s) {
    if (p.parent != s && p.parent instanceof BaseCanvas) {
      BaseCanvas old = (BaseCanvas) p.parent;
      old.setMenu(null);
      restore(old);
      p.setParent(s);
    }
  }

  private static BaseCanvas root(Menu p) {
    Screen s = p.parent;
    while (s instanceof Menu) {
      s = ((Menu) s).parent;
    }
    // The parent chain must end at a BaseCanvas; anything else fails the cast.
    return (BaseCanvas) s;
  }

  private static boolean hasPopup(BaseCanvas s) {
    return !popups.isEmpty() && root(getPopup()) == s;
  }

  private static Object[] record(BaseCanvas s) {
    Object[] r = (Object[]) screens.get(s);
    if (r == null) {
      r = new Object[6];
      screens.put(s, r);
    }
    return r;
  }

  private static void restore(BaseCanvas s) {
    Object[] r = (Object[]) screens.get(s);
    if (r != null) {
      apply(s, (String) r[1], (String) r[2]);
    }
  }

  private static void apply(BaseCanvas s, String left, String select) {
    Object[] r = record(s);
    // With a status bar only its texts change, and Commands are left as they are.
    if (r[0] != null) {
      ((StatusBar) r[0]).setLeftText(left);
      ((StatusBar) r[0]).setSelectText(select);
      return;
    }
    // Old Commands go before new ones are added, so this never leaves two left or two select
    // Commands on the canvas.
    if (r[3] != null) {
      s.removeCommand((Command) r[3]);
    }
    if (r[4] != null) {
      s.removeCommand((Command) r[4]);
    }
    r[3] = left == null ? null : new Command(left, Command.BACK, 1);
    r[4] = select == null ? null : new Command(select, Command.OK, 0);
    if (r[3] != null) {
      s.addCommand((Command) r[3]);
    }
    if (r[4] != null) {
      s.addCommand((Command) r[4]);
    }
  }
}

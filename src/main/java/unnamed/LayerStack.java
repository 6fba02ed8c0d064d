package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Items of one Screen stacked top to bottom: focus, scrolling, a fixed header and footer, a
 * backdrop image, a popup menu over the items, key routing and clipped painting. BaseCanvas and
 * Menu hand their work to it.
 *
 * Geometry: canvas bounds are the screen less the theme margins; content bounds are the canvas
 * bounds less the paddings, the header (top) and the footer (bottom). Items are stacked from the
 * content top minus the scroll offset, theme.spacing apart, each with its own width. A Menu's
 * stack uses its parent's size and coordinates.
 */
public final class LayerStack {
  public Style theme;

  private Screen owner;
  private int width;
  private int height;
  private Vector items = new Vector();
  // index of the focused item, -1 = none
  private int focus = -1;
  // pixels the items are moved up
  private int scroll = 0;
  private Item2 header;
  private Item2 footer;
  private ImageItem overlay;
  private Menu menu;
  // items whose animation runs; the timer resets them while the set is not empty
  private Vector ticking = new Vector();
  private Timer timer;
  private int[] pixels;

  public LayerStack(Screen owner, int width, int height, Style theme) {
    this.owner = owner;
    this.width = width;
    this.height = height;
    this.theme = theme;
  }

  // ---------------------------------------------------------------- geometry

  public int[] canvasBounds() {
    int[] m = theme.margins;
    // Bounds arrays are {x, y, width, height}. Width 240 with margins {4, 4, 4, 4} gives x 4,
    // width 232. Sizes never go below 0.
    return new int[] {m[0], m[1], Math.max(0, width - m[0] - m[2]),
        Math.max(0, height - m[1] - m[3])};
  }

  public int[] bounds() {
    int[] c = canvasBounds();
    int[] p = theme.paddings;
    int top = (header != null) ? header.height : 0;
    int bottom = (footer != null) ? footer.height : 0;
    return new int[] {c[0] + p[0], c[1] + p[1] + top, Math.max(0, c[2] - p[0] - p[2]),
        Math.max(0, c[3] - p[1] - p[3] - top - bottom)};
  }

  /**
   * Widest item and the height of all items with the spacing between them.
   */
  public int[] getPreferredSize() {
    int w = 0;
    for (int i = 0; i < items.size(); i++) {
      w = Math.max(w, get(i).width);
    }
    return new int[] {w, contentHeight()};
  }

  public void resize(int w, int h) {
    width = w;
    height = h;
    clampScroll();
    owner.requestRepaint();
  }

  private int contentHeight() {
    int h = 0;
    for (int i = 0; i < items.size(); i++) {
      h += get(i).height;
      // Spacing only between items: three items of 20 with spacing 2 give 64.
      if (i > 0) {h += theme.spacing;}
    }
    return h;
  }

  // top of item n, counted from the top of the first item
  private int itemTop(int n) {
    int top = 0;
    for (int i = 0; i < n; i++) {
      // Adds the spacing after each earlier item: with heights of 20 and spacing 2, item 2 starts
      // at 44.
      top += get(i).height + theme.spacing;
    }
    return top;
  }

  private int maxScroll() {
    // 0 when all items fit, so the stack cannot scroll then.
    return Math.max(0, contentHeight() - bounds()[3]);
  }

  private void clampScroll() {
    scroll = Math.max(0, Math.min(scroll, maxScroll()));
  }

  // true if item n overlaps the visible window at the given scroll offset
  private boolean inView(int n, int atScroll) {
    int top = itemTop(n) - atScroll;
    // A partly visible item counts. An item starting exactly at the bottom edge does not.
    return top < bounds()[3] && top + get(n).height > 0;
  }

  /**
   * Places every item (the painter sets x and y, see Item2).
   */
  private Item2[] layout() {
    Item2[] list;
    // a copy, since connection and timer threads change the items while the screen paints
    synchronized (items) {
      list = new Item2[items.size()];
      items.copyInto(list);
    }
    int[] b = bounds();
    int y = b[1] - scroll;
    for (int i = 0; i < list.length; i++) {
      Item2 item = list[i];
      item.x = b[0];
      item.y = y;
      y += item.height + theme.spacing;
    }
    if (header != null) {
      header.x = 0;
      header.y = canvasBounds()[1];
    }
    if (footer != null) {
      footer.x = 0;
      // The footer sits flush with the bottom of the full height, while the header sits below the
      // top margin.
      footer.y = height - footer.height;
    }
    if (overlay != null) {
      overlay.x = b[0];
      overlay.y = b[1];
    }
    return list;
  }

  // ---------------------------------------------------------------- items

  public void add(Item2 item) {
    insert(item, items.size());
  }

  public void insert(Item2 item, int at) {
    // The focus follows the item, not the index, since inserting shifts the indices.
    Item2 focused = getCurrentItem();
    items.insertElementAt(item, Math.max(0, Math.min(at, items.size())));
    if (focused != null) {
      focus = items.indexOf(focused);
    } else {
      // With nothing focused, the first selectable item takes the focus, which may be the new one.
      setFocusIndex(nextSelectable(0, true));
    }
    owner.requestRepaint();
  }

  public void remove(Item2 item) {
    int n = items.indexOf(item);
    // Unticks before the index check, so an item not in the stack still stops ticking.
    untick(item);
    if (n < 0) {return;}
    Item2 focused = getCurrentItem();
    items.removeElementAt(n);
    if (focused != item) {
      focus = (focused != null) ? items.indexOf(focused) : -1;
    } else {
      // the next selectable item takes the focus, else the previous one
      int next = nextSelectable(n, true);
      // Removing focused item 3 of 5 looks from the old item 4 downward, then from index 2 upward.
      focus = (next >= 0) ? next : nextSelectable(n - 1, false);
      // The removed item is passed as the old focus, so a BaseCanvas hears of the new one, even
      // when it is null.
      focusChanged(item);
    }
    clampScroll();
    owner.requestRepaint();
  }

  /**
   * Appends the items after those already there (PresenceOptionsScreen adds an account item and a
   * separator before each network's choice pair).
   */
  public void addItems(Item2[] newItems) {
    for (int i = 0; i < newItems.length; i++) {
      items.addElement(newItems[i]);
    }
    // An existing focus is left as it is.
    if (focus < 0) {
      setFocusIndex(nextSelectable(0, true));
    }
    owner.requestRepaint();
  }

  public void clear() {
    for (int i = 0; i < items.size(); i++) {
      untick(get(i));
    }
    items.removeAllElements();
    focus = -1;
    scroll = 0;
    owner.requestRepaint();
  }

  public Item2 get(int n) {
    if (n < 0 || n >= items.size()) {return null;}
    return (Item2) items.elementAt(n);
  }

  public int count() {
    return items.size();
  }

  public int indexOf(Item2 item) {
    return items.indexOf(item);
  }

  /**
   * Moves the item at index from to index to; the focus stays on the item it was on.
   */
  public void moveItem(int from, int to) {
    if (from < 0 || from >= items.size()) {return;}
    Item2 focused = getCurrentItem();
    Item2 item = get(from);
    items.removeElementAt(from);
    // to is clamped after the removal, so to = count() moves the item to the end.
    items.insertElementAt(item, Math.max(0, Math.min(to, items.size())));
    focus = (focused != null) ? items.indexOf(focused) : -1;
    owner.requestRepaint();
  }

  /** Fixed bottom bar, not scrolled. */
  public void setFooter(Item2 item) {
    footer = item;
    clampScroll();
    owner.requestRepaint();
  }

  /** Fixed top header, not scrolled. */
  public void setHeader(Item2 item) {
    header = item;
    clampScroll();
    owner.requestRepaint();
  }

  /** Backdrop painted over the background and under the items. */
  public void setOverlay(ImageItem item) {
    overlay = item;
    owner.requestRepaint();
  }

  /** Popup (or submenu) over the items; null closes it. It takes the keys while shown. */
  public void setMenu(Menu m) {
    menu = m;
    owner.requestRepaint();
  }

  public void setBackground(int color) {
    theme.background.fillColor = color;
    owner.requestRepaint();
  }

  // ---------------------------------------------------------------- focus and scrolling

  public Item2 getCurrentItem() {
    return get(focus);
  }

  public int getFocusIndex() {
    return focus;
  }

  /**
   * Focuses item n, or the nearest selectable one below it, else above it, and scrolls it into
   * view.
   */
  public void setFocus(int n) {
    // With no items, n becomes 0, nextSelectable finds nothing, and nothing is focused.
    n = Math.max(0, Math.min(n, items.size() - 1));
    int target = nextSelectable(n, true);
    if (target < 0) {target = nextSelectable(n, false);}
    if (target >= 0) {focusAndShow(target);}
  }

  /**
   * null focuses the first selectable item and scrolls to the top.
   */
  public void focusItem(Item2 item) {
    if (item == null) {
      scroll = 0;
      setFocusIndex(nextSelectable(0, true));
      owner.requestRepaint();
    } else if (items.indexOf(item) >= 0) {
      focusAndShow(items.indexOf(item));
    }
  }

  /**
   * Moves the focus one step: first inside the focused item (Label children), then to the
   * nearest selectable item that way if it is in view or within one scroll step. Returns false
   * if the focus cannot move, so the caller scrolls instead.
   */
  public boolean moveFocus(boolean down) {
    Item2 current = getCurrentItem();
    if (current != null && current.moveSelection(down)) {
      owner.paintItem(current, false);
      return true;
    }
    int from;
    if (focus >= 0) {
      from = focus + (down ? 1 : -1);
    } else {
      // nothing focused: look from the first (last) item in view
      from = down ? 0 : items.size() - 1;
      // Off-screen items are skipped so the search starts at the first (or last) item in view.
      while (from >= 0 && from < items.size() && !inView(from, scroll)) {
        from += down ? 1 : -1;
      }
    }
    int target = nextSelectable(from, down);
    if (target < 0) {return false;}
    int step = Fonts.regularFont.getHeight();
    int top = itemTop(target) - scroll;
    int viewHeight = bounds()[3];
    // A target more than one line past the view edge is not jumped to. With a 16-pixel step and a
    // 200-pixel view, a top at 216 returns false.
    if (down ? top >= viewHeight + step : top + get(target).height <= -step) {
      return false;
    }
    focusAndShow(target);
    return true;
  }

  /**
   * Scrolls one line up or down. If the focused item leaves the view, the first selectable item
   * in view takes the focus, or none.
   */
  public void scrollLine(boolean down) {
    int step = Fonts.regularFont.getHeight();
    // Clamped to 0..maxScroll. No change means no repaint.
    int s = Math.max(0, Math.min(scroll + (down ? step : -step), maxScroll()));
    if (s == scroll) {return;}
    scroll = s;
    if (focus >= 0 && !inView(focus, scroll)) {
      int n = 0;
      // The first selectable item in view takes the focus, even when it lies above the one that
      // left.
      while (n < items.size() && !(inView(n, scroll) && get(n).isSelectable())) {n++;}
      setFocusIndex(n < items.size() ? n : -1);
    }
    owner.requestRepaint();
  }

  public void setScroll(int px) {
    scroll = px;
    clampScroll();
    owner.requestRepaint();
  }

  public int getScroll() {
    return scroll;
  }

  // first selectable index from n going down (or up), -1 if none
  private int nextSelectable(int n, boolean down) {
    for (int i = n; i >= 0 && i < items.size(); i += down ? 1 : -1) {
      if (get(i).isSelectable()) {return i;}
    }
    return -1;
  }

  // focuses item n and scrolls until it is inside the bounds (its top if it is taller)
  private void focusAndShow(int n) {
    Item2 old = getCurrentItem();
    setFocusIndex(n);
    int top = itemTop(n);
    int s = scroll;
    // The item is aligned to the bottom first, then the top wins when the item is taller than the
    // view. View 100, top 150, height 40, scroll 0 gives 90.
    if (top + get(n).height - s > bounds()[3]) {s = top + get(n).height - bounds()[3];}
    if (top < s) {s = top;}
    s = Math.max(0, Math.min(s, maxScroll()));
    // A scroll repaints everything. Otherwise only the old and the new focused item repaint.
    if (s != scroll) {
      scroll = s;
      owner.requestRepaint();
    } else {
      if (old != null) {owner.paintItem(old, false);}
      owner.paintItem(get(n), false);
    }
  }

  // sets the focus index; a BaseCanvas hears of a new focused item (onLayerFocused)
  private void setFocusIndex(int n) {
    Item2 old = getCurrentItem();
    focus = n;
    focusChanged(old);
  }

  private void focusChanged(Item2 old) {
    Item2 now = getCurrentItem();
    // Owners that are not a BaseCanvas get no notice.
    if (now != old && owner instanceof BaseCanvas) {
      ((BaseCanvas) owner).onLayerFocused(now);
    }
  }

  /**
   * True if a repaint of the item shows on this screen: the header, footer or backdrop, an item
   * overlapping the window, or an item of a menu shown over this stack.
   */
  public boolean isItemVisible(Item2 item) {
    if (item == header || item == footer || item == overlay) {
      // layout sets current x and y for the caller's repaint.
      layout();
      return true;
    }
    // Items of another host, such as a shown menu, always count as visible.
    if (item.host != owner) {return true;}
    int n = items.indexOf(item);
    if (n < 0) {return false;}
    layout();
    return inView(n, scroll);
  }

  // ---------------------------------------------------------------- keys

  /**
   * Keys of a BaseCanvas: the popup takes them while shown; otherwise the focused item sees the
   * key, up and down move the focus or scroll, and other keys go to the screen. FIRE with a
   * focused item stops here, since the item reports the selection itself.
   */
  public void handleKey(int keyCode) {
    if (menu != null) {
      menu.handleEvent(keyCode);
      return;
    }
    Item2 current = getCurrentItem();
    if (current != null) {
      // The focused item sees every key first, up and down included, and the switch below still
      // acts afterwards.
      current.handleKey(keyCode);
    }
    switch (owner.getGameAction(keyCode)) {
      case Canvas.UP:
        if (!moveFocus(false)) {scrollLine(false);}
        break;
      case Canvas.DOWN:
        if (!moveFocus(true)) {scrollLine(true);}
        break;
      case Canvas.FIRE:
        if (current != null) {break;}
        owner.onAction(keyCode);
        break;
      default:
        owner.onAction(keyCode);
    }
  }

  // ---------------------------------------------------------------- painting

  /**
   * Paints background, backdrop, the items in view, header, footer and then the popup, each
   * clipped to its rectangle within the incoming clip.
   */
  public void paint(Graphics g) {
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    int[] c = canvasBounds();
    int[] b = bounds();
    Item2[] list = layout();
    Item2 focused = getCurrentItem();

    // Painted back to front, so later layers cover earlier ones.
    theme.background.paintBounds(g, owner);
    // 0xff000000 means no border.
    if (theme.borderColor != 0xff000000) {
      g.setColor(theme.borderColor);
      g.drawRect(c[0], c[1], c[2] - 1, c[3] - 1);
    }

    if (overlay != null && clip(g, cx, cy, cw, ch, b[0], b[1], b[2], b[3])) {
      overlay.paint(g, false);
      // The incoming clip is restored after each clipped paint.
      g.setClip(cx, cy, cw, ch);
    }

    for (int i = 0; i < list.length; i++) {
      Item2 item = list[i];
      // Items wholly above or below the content bounds are skipped.
      if (item.y + item.height <= b[1] || item.y >= b[1] + b[3]) {continue;}
      // clip to the item within the content bounds
      int x1 = Math.max(item.x, b[0]);
      int y1 = Math.max(item.y, b[1]);
      int x2 = Math.min(item.x + item.width, b[0] + b[2]);
      int y2 = Math.min(item.y + item.height, b[1] + b[3]);
      if (clip(g, cx, cy, cw, ch, x1, y1, x2 - x1, y2 - y1)) {
        // No focus highlight while a popup is shown.
        item.paint(g, item == focused && menu == null);
      }
    }

    if (header != null && clip(g, cx, cy, cw, ch, header.x, header.y, header.width, header.height)) {
      header.paint(g, false);
    }
    if (footer != null && clip(g, cx, cy, cw, ch, footer.x, footer.y, footer.width, footer.height)) {
      footer.paint(g, false);
    }

    // Restored so the popup can paint anywhere inside the incoming clip.
    g.setClip(cx, cy, cw, ch);
    if (menu != null) {
      menu.paint(g);
      g.setClip(cx, cy, cw, ch);
    }
  }

  // sets the clip to the rectangle within the incoming clip; false if that is empty
  private static boolean clip(Graphics g, int cx, int cy, int cw, int ch, int x, int y, int w,
      int h) {
    int x1 = Math.max(cx, x);
    int y1 = Math.max(cy, y);
    int x2 = Math.min(cx + cw, x + w);
    int y2 = Math.min(cy + ch, y + h);
    // An empty intersection paints nothing.
    if (x2 <= x1 || y2 <= y1) {return false;}
    g.setClip(x1, y1, x2 - x1, y2 - y1);
    return true;
  }

  // ---------------------------------------------------------------- ticking

  /**
   * The item's animation started: reset() is called on it about every 100 ms.
   */
  public void startTicking(Item2 item) {
    synchronized (ticking) {
      // The contains check keeps an item from ticking twice per period.
      if (!ticking.contains(item)) {ticking.addElement(item);}
      if (timer == null) {
        timer = new Timer();
        // One timer for all items, first run after 100 ms, then at a fixed delay of 100 ms. It is
        // created by the first start and cancelled by the last stop.
        timer.schedule(new TimerTask() {
          public void run() {
            Item2[] now;
            // The copy is taken under the lock and tick() runs outside it, so the set may change
            // while items tick.
            synchronized (ticking) {
              now = new Item2[ticking.size()];
              ticking.copyInto(now);
            }
            for (int i = 0; i < now.length; i++) {
              now[i].tick();
            }
          }
        }, 100, 100);
      }
    }
  }

  /**
   * The item's animation ended: it is no longer reset.
   */
  public void stopTicking(Item2 item) {
    untick(item);
  }

  private void untick(Item2 item) {
    synchronized (ticking) {
      ticking.removeElement(item);
      if (ticking.isEmpty() && timer != null) {
        // A cancelled Timer cannot be reused, so null makes the next start create a new one.
        timer.cancel();
        timer = null;
      }
    }
  }

  // ---------------------------------------------------------------- pixels

  public int[] getPixels() {
    // Allocated on first use at width * height, then the same array is returned each time.
    if (pixels == null) {pixels = new int[width * height];}
    return pixels;
  }

  public int[] getPixelsCopy() {
    int[] src = getPixels();
    int[] copy = new int[src.length];
    // Callers may change the copy without touching the shared array.
    System.arraycopy(src, 0, copy, 0, src.length);
    return copy;
  }
}

/*
 * Lays child items out in rows and tracks which selectable child has keyboard focus. appendItem
 * puts each item into the last open row or starts a new one, grows the label's height through
 * ensureRowHeight and its width to the widest row, and numbers selectable items through their "Id"
 * property. The addText methods split text on newlines and wrap it to the host's content width
 * with wrapText before adding pieces as LabelItems. paint positions every child and recomputes
 * prevId, nextId and focusedItem from the items visible in the host bounds, so moveSelection and
 * handleKey act on the state left by the last paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Label extends Item2 {
  /**
   * Row objects from top to bottom.
   */
  public Vector rows;
  public Item2 focusedItem;
  /**
   * prevId and nextId are reset on every paint, and -1 means no visible selectable item in that
   * direction.
   */
  public int prevId;
  public int nextId;
  /**
   * -1 means nothing is selected; paint then selects the first visible selectable item.
   */
  public int selectedId;
  /**
   * Also the source of the next "Id": items get selectableCount - 1 after the increment.
   */
  public int selectableCount;

  public Label(Screen host) {
    this(host, Palette.colorBlack);
  }

  public Label(Screen host, int textColour) {
    super(host);
    
    this.rows = new Vector();
    this.selectedId = -1;
    this.style.textColor = textColour;
  }
  
  public void handleKey(int keyCode) {
    switch (host.getGameAction(keyCode)) {
    case Canvas.FIRE:
      // FIRE goes to the child focused during the last paint; with no focused child the label
      // itself is reported as selected.
      if(focusedItem != null) 
        focusedItem.handleKey(keyCode);
      else 
        host.onItemSelected(this);
      
      break;
    default:
    }
  }

  public final boolean isSelectable() {
    if(selectableCount > 0) 
      return true;
    
    return false;
  }

  /**
   * Returns false when the last paint found no visible neighbour in the requested direction.
   */
  public final boolean moveSelection(boolean down) {
    if (down) {
      if (nextId > -1) {
        selectedId = nextId;
        return true;
      }
    } 
    else {
      if (prevId > -1) {
        selectedId = prevId;
        return true;
      }
    }
    
    return false;
  }

  public final void paint(Graphics g, boolean isActive) {
    Row row;
    Item2 item;

    prevId = -1;
    nextId = -1;
    focusedItem = null;

    // Indexes 1 and 3 serve as the top and the height of the visible area in the visibility test
    // below.
    int[] contentBounds = host.getBounds();
    int paintY = y;

    style.background.paint(g);
    
    for (int i = 0; i < rows.size(); i++) {
      row = (Row)rows.elementAt(i);
      int paintX = x;

      // 1 = centered, 2 = right aligned
      if(row.align == 1) 
        paintX += (width - row.width) / 2;
      else if(row.align == 2)
        paintX += (width - row.width);

      for (int j = 0; j < row.items.size(); j++) {
        item = (Item2)row.items.elementAt(j);
        int itemId = -1;

        if(item.isSelectable()) {
          itemId = ((Integer)item.getProperty("Id")).intValue();

          // A row counts as visible when it overlaps the span from contentBounds[1] to
          // contentBounds[1] + contentBounds[3].
          if(paintY + row.height > contentBounds[1] && 
              paintY < contentBounds[1]+contentBounds[3]) {
            if(selectedId == -1) 
              selectedId = itemId;

            // Example with selectedId 2 and visible Ids 0 to 4: nextId becomes 3, the first larger
            // Id, and prevId ends at 1, the last smaller Id.
            if (nextId == -1 && selectedId < itemId) 
              nextId = itemId;
            else if (prevId < selectedId && selectedId > itemId) 
              prevId = itemId;
          }
          else {
            // A selected item that scrolled out loses the selection, so a later visible item in
            // this same pass takes it.
            if(selectedId == itemId) 
              selectedId = -1;
          }
        }

        if(selectedId >= 0 && selectedId == itemId) 
          focusedItem = item;

        // Centers the item vertically, e.g. height 12 in a row 20 high gives an offset of 4.
        item.y = paintY + (row.height - item.height) / 2;
        item.x = paintX;

        // The clip keeps each item from drawing outside its own box.
        g.setClip(item.x, item.y, item.width, item.height);
        item.paint(g, (isActive && selectedId >= 0 && selectedId == itemId));

        paintX += item.width;
      }
  
      paintY += row.height;
    }
  }

  public final void addItem(Item2 item, boolean completeLine) {
    appendItem(item, completeLine, true);
  }
  
  public final void appendItem(Item2 item, boolean completeLine, boolean increaseSelectable) {
    Row row = null;

    int max = host.getContentWidth();

    if (rows.size() > 0) 
      row = (Row)rows.lastElement();

    // Example with content width 176: a row 150 wide has 26 left, so a 30-wide item starts a new
    // row. A new row takes its alignment from its first item.
    if (row == null || row.complete || item.width > max - row.width) {
      row = new Row();
      row.align = item.align;
      rows.addElement(row);
    }

    ensureRowHeight(row, item.height);

    row.width += item.width;
    row.items.addElement(item);

    if(item.isSelectable()) {
      if(increaseSelectable) 
        selectableCount++;

      // With increaseSelectable false the count is not raised, so the item shares the Id of the
      // previous selectable item.
      item.setProperty("Id", new Integer(selectableCount - 1));
    }
    
    if (completeLine) 
      row.complete = true;
    
    // The label's width tracks its widest row.
    if (row.width > width) 
      width = row.width;
    
    host.requestRepaint();
  }
  
  public final void addText(String text) {
    addTextLines(text, 0, Fonts.regularFont, style.textColor, true);
  }
  
  public final void addText(String text, int align) {
    addTextLines(text, align, Fonts.regularFont, style.textColor, true);
  }
  
  public final void addText(String text, int align, Font font) {
    addTextLines(text, align, font, style.textColor, true);
  }
  
  /**
   * Every wrapped piece completes its row, but the last piece of the last line, which uses
   * completeLastLine.
   */
  public final void addTextLines(String text, int align, Font font, int color, boolean completeLastLine) {
    String[] lines = TextUtil.split(text, "\n");
    
    for(int i=0; i<lines.length; ++i) {
      String[] lineWrapped = wrapText(lines[i], font);
      
      for(int j=0; j<lineWrapped.length; ++j) {
        LabelItem li = new LabelItem(host, lineWrapped[j], font, color);
        li.align = align;
        
        // Example: "a\nb" with completeLastLine false closes the row holding "a" and leaves "b"
        // open for the next item to join.
        addItem(li, (i == lines.length-1 && j == lineWrapped.length-1 ? completeLastLine : true));
      }
    }
    
    host.requestRepaint();
  }

  /**
   * Splits text into pieces that fit: the first piece against the room left in an open last row,
   * later pieces against the full content width.
   */
  public final String[] wrapText(String text, Font font) {
    String tmpStr, tmp;
    int j, width1, contentWidth = host.getContentWidth(), maxWidth;
    Row row = null;
    Vector ret = new Vector();

    if (rows.size() > 0) row = (Row)rows.lastElement();

    // At least 0: a row already wider than the content, e.g. after a wide image, leaves no room.
    maxWidth = Math.max(0, contentWidth - (row != null && !row.complete ? row.width : 0));

    tmpStr = text;

    while(tmpStr != null && tmpStr.length() > 0) {
      int lastSpace = 0, start = 0;

      // Width is measured one character at a time, and lastSpace remembers the last space seen
      // before the limit.
      if(font.stringWidth(tmpStr) > maxWidth) {
        j = 0;
        width1 = 0;

        // first, let's fit the part to the current row size
        while(width1 <= maxWidth) {
          tmp = tmpStr.substring(j, j+1);
          width1 += font.stringWidth(tmp);
          if(tmp.equals(" ")) lastSpace = j;

          j++;
          if(j == tmpStr.length()) break;
        }

        // if there is no space character, the chunk is bigger than the 
        // current row, so keep measuring it against a full row width
        if(lastSpace == 0) {
          // Measuring continues from the last fitted character against a full row. Reaching the
          // end of the text sets lastSpace to the length so the whole rest is taken.
          int k = j-1;

          while(width1 <= contentWidth) {
            tmp = tmpStr.substring(k, k+1);
            width1 += font.stringWidth(tmp);
            if(tmp.equals(" ")) lastSpace = k;

            k++;
            if(k == tmpStr.length()) {
              lastSpace = k;
              break;
            }
          }

          // start 1 skips the space at the cut. Without any break point the cut falls before the
          // overflowing character, and at least one character is taken so the loop always
          // advances.
          if(lastSpace > 0) start = (lastSpace < tmpStr.length() ? 1 : 0 );
          else lastSpace = Math.max(1, j-1);
        }
        else 
          start = 1;

        // Example at 10 pixels per character, content width 60 and an empty row: "hello world" is
        // cut at the space at index 5, giving "hello" and then "world", which fits.
        ret.addElement(tmpStr.substring(0, lastSpace));

        tmpStr = tmpStr.substring(lastSpace + start);
      }
      else {
        // string fits in the current row size
        ret.addElement(tmpStr);
        tmpStr = "";
      }

      // Only the first piece can share the current row.
      maxWidth = contentWidth;
    }

    String[] returnArray = new String[ret.size()];
    ret.copyInto(returnArray);

    return returnArray;
  }

  public final void clear(boolean requestRepaint) {
    rows.removeAllElements();
    // Trimming releases the emptied vector's capacity.
    rows.trimToSize();

    selectedId = -1;
    selectableCount = 0;
    focusedItem = null;
    height = 0;
    width = 0;

    if(requestRepaint)
      host.requestRepaint();
  }

  private void ensureRowHeight(Row row, int rowHeight) {
    if (row.height < rowHeight) {
      // Only the increase is added, so height stays the sum of the row heights.
      height += (rowHeight - row.height);
      row.height = rowHeight;
    }
  }

  /**
   * A complete row accepts no more items; width is the sum of its items' widths and height is its
   * tallest item's height.
   */
  private static class Row {
    int height = 0;
    int width = 0;
    int align = 0;
    boolean complete = false;
    Vector items = new Vector();
  }
}

/*
 * Base class for items that a Screen lays out and paints, holding position, size, alignment, a
 * style and the host screen. By default a FIRE key reports the item to host.onItemSelected.
 * Subclasses supply paint and isSelectable, and may override moveSelection and tick. A lazily
 * created Hashtable holds named properties; Label stores each selectable item's "Id" in it.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Item2 {
  public int x, y;
  public int width, height;
  public int align;
  public ItemStyle style;
  public Hashtable properties;
  public Screen host;
  
  public Item2(Screen host) {
    // Label reads align as the row alignment, where 1 is centered and 2 is right. The default -1
    // paints left aligned.
    this.align = -1;
    this.host = host;
    this.style = new ItemStyle();
  }

  public abstract void paint(Graphics g, boolean isActive);
  
  /**
   * Returns false because a plain item has no inner selection to move; Label overrides this.
   */
  public boolean moveSelection(boolean down) {
    return false;
  }
  
  public void handleKey(int keyCode) {
    switch (host.getGameAction(keyCode)) {
    case Canvas.FIRE:
      host.onItemSelected(this);
      break;
    default:
    }
  }
  
  public static int getMinWidth() {
    return 0;
  }

  public abstract boolean isSelectable();
  
  public void tick() {
  }
  
  /**
   * The table is created on first write. A null value removes the key, since Hashtable refuses
   * null values.
   */
  public final void setProperty(String key, Object val) {
    if(properties == null)
      properties = new Hashtable();
    
    if(val != null)
      properties.put(key, val);
    else 
      properties.remove(key);
  }
  
  public final boolean hasProperty(String key) {
    if(properties == null || !properties.containsKey(key))
      return false;
    
    return true;
  }
  
  /**
   * Returns null both when no property was ever set and when the key is absent.
   */
  public final Object getProperty(String key) {
    if(properties == null)
      return null;
    
    if(properties.containsKey(key))
      return properties.get(key);
    
    return null;
  }
}

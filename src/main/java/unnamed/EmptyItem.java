/*
 * Non-selectable item that draws nothing and takes up a given height across the container's
 * content width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmptyItem extends Item2 {
   public EmptyItem(Screen container, int height) {
      super(container);
      this.height = height;
      this.width = container.getContentWidth();
   }

   public final boolean isSelectable() {
      return false;
   }

   public final void paint(Graphics g, boolean selected) {
   }
}

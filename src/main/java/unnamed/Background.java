/*
 * Paints a rectangle with an optional solid fill and an optional image that can repeat across,
 * down or both. The paint method covers the current clip, and paintBounds covers a screen's canvas
 * bounds. Both go through paintRect, which fills first and then draws the tiles over the fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background {
  // 0xff000000 means no fill
  public int fillColor= 0xff000000;
  public Image tileImage= null;
  public int anchor= Graphics.TOP | Graphics.LEFT;
  // bit 0x01 repeats the tile horizontally, bit 0x02 vertically
  public int tileFlags= 0x00;
  
  
  public final void paint(Graphics g) {
    paintRect(g,
        g.getClipX(),
        g.getClipY(),
        g.getClipWidth(),
        g.getClipHeight());
  }
  

  public final void paintBounds(Graphics g, Screen screen) {
    int[] bounds= screen.getCanvasBounds();
    paintRect(g, bounds[0], bounds[1], bounds[2], bounds[3]);
  }
  

  private void paintRect(Graphics g, int x, int y, int w, int h) {
    if (fillColor != 0xff000000) {
      g.setColor(fillColor);
      g.fillRect(x, y, w, h);
    }
    if (tileImage != null) {
      int tile_x, tile_y;
      int tile_w= tileImage.getWidth();
      int tile_h= tileImage.getHeight();  
      // The column loop always runs once at offset 0, and runs more only while bit 0x01 is set and
      // the offset stays under w. For example, with w 50 and a tile 20 wide, columns fall at 0, 20
      // and 40.
      for (int scrn_x= 0; (scrn_x == 0) || 
          ((scrn_x < w) && (tileFlags & 0x01) > 0); scrn_x+= tile_w) {
        tile_x= scrn_x;
        if ((anchor & Graphics.HCENTER) > 0) {
          tile_x+= ((w > tile_w && (tileFlags & 0x01) > 0) ? tile_w : w)/2;
        } else if ((anchor & Graphics.RIGHT) > 0) {
          // A right anchor mirrors the offset to w - scrn_x, so the tiles march leftwards from the
          // right edge.
          tile_x= w - scrn_x;
        }
        for (int scrn_y= 0; (scrn_y == 0) ||
            ((scrn_y < h) && (tileFlags & 0x02) > 0); scrn_y+= tile_h) {
          tile_y= scrn_y;
          if ((anchor & Graphics.VCENTER) > 0) {
            tile_y+= ((h > tile_h && (tileFlags & 0x02) > 0) ? tile_h : h)/2;
          } else if ((anchor & Graphics.BOTTOM) > 0) {
            tile_y= h - scrn_y;
          }
          g.drawImage(tileImage, x + tile_x, y + tile_y, anchor);
        }
      }
    }
  }

}

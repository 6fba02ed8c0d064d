/*
 * A MIDP canvas that hands layer management, painting, keys, focus and resizing to a LayerStack
 * created with the canvas size and a new Style. Subclasses supply onAction, getDisplay and
 * onLayerSelected, and a selected item is routed to onLayerSelected. The autoRepaint flag gates
 * paintItem, requestRepaint and setAutoRepaint, while clearOnPaint together with skipNextPaint
 * makes paint alternate.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas implements Screen {
  public LayerStack layers;
  public boolean autoRepaint = true;
  public boolean clearOnPaint = false;
  public boolean skipNextPaint = false;
  
  
  public BaseCanvas(boolean fullscreen) {
    if (fullscreen) {setFullScreenMode(true);}
    // Full-screen mode is set before getWidth and getHeight are read, so the stack starts at the
    // full-screen size; later size changes arrive through sizeChanged.
    layers= new LayerStack(this, getWidth(), getHeight(), new Style());
  }


  public final void addLayer(Item2 layer) {
    layers.add(layer);
  }
  
  
  public final void insertLayer(Item2 layer, int where) {
    layers.insert(layer, where);
  }


  public final void removeLayer(Item2 layer) {
    layers.remove(layer);
  }

  
  public void onLayerFocused(Item2 lastLayer) {
  }


  public final Item2 getLayer(int n) {
    return layers.get(n);
  }
  
  
  public final Item2 getFocusedLayer() {
    return layers.getCurrentItem();
  }
  
  
  public final int[] getBounds() {
    return layers.bounds();
  }
  
  
  public final int[] getCanvasBounds() {
    return layers.canvasBounds();
  }
  
  
  public final int getLayerCount() {
    return layers.count();
  }


  public final Style getTheme() {
    return layers.theme;
  }
  
  
  public abstract void onAction(int keyCode);
  public abstract Display getDisplay();
  
  
  public final int indexOfLayer(Item2 layer) {
    return layers.indexOf(layer);
  }
  
  
  public void dismissPopup() {
    // Dismissing the popup means clearing the stack's menu by setting it to null.
    setMenu(null);
  }
  
  
  public void keyPressed(int keyCode) {
    // Both keyPressed and keyRepeated hand the key to the stack, so a held key acts like repeated
    // presses.
    layers.handleKey(keyCode);
  }
  
  
  public final void keyRepeated(int keyCode) {
    layers.handleKey(keyCode);
  }

  
  /**
   * With clearOnPaint set, a full paint sets skipNextPaint, clips to nothing and asks for one
   * more repaint; that next call only clears the flag, so painting alternates.
   */
  public final void paint(Graphics g) {
    if (! skipNextPaint) {
      layers.paint(g);
      
      if (clearOnPaint) {
        skipNextPaint = true;
        // Clipping to an empty rectangle keeps anything drawn later in this call off the screen
        // while the follow-up repaint is queued.
        g.setClip(0, 0, 0, 0);
        repaint();
      }
    } else {
      skipNextPaint = false;
    }
  }


  public final void moveLayer(int from, int to) {
    layers.moveItem(from, to);
  }


  public final void paintItem(Item2 layer, boolean force) {
    // Only the item's own rectangle is repainted, and only when auto-repaint is on and the stack
    // reports the item visible. With force set, serviceRepaints makes the repaint happen before
    // this method returns.
    if (autoRepaint && layers.isItemVisible(layer)) {
      repaint(layer.x, layer.y, layer.width, layer.height);
      if (force) {serviceRepaints();}
    }
  }


  public final void requestRepaint() {
    if (autoRepaint) {repaint();}
  }


  public final void setFocus(int index) {
    layers.setFocus(index);
  }


  public final void setBackground(int color) {
    layers.setBackground(color);
  }


  public final void clearLayers() {
    layers.clear();
  }


  public final void setFooter(Item2 layer) {
    layers.setFooter(layer);
  }


  public final void setHeader(Item2 layer) {
    layers.setHeader(layer);
  }
  
  
  public final void setMenu(Menu menu) {
    layers.setMenu(menu);
  }
  
  
  public final void setOverlay(ImageItem overlay) {
    layers.setOverlay(overlay);
  }


  public final void setAutoRepaint(boolean autoRepaint) {
    this.autoRepaint = autoRepaint;
    // Turning auto-repaint back on requests one full repaint to catch up on any repaints skipped
    // while it was off.
    if (autoRepaint) {requestRepaint();}
  }


  public abstract void onLayerSelected(Item2 layer);


  public final void sizeChanged(int w, int h) {
    layers.resize(w, h);
  }


  public final int getContentWidth() {
    // The content width is the third entry, index 2, of the stack's bounds array.
    return getBounds()[2];
  }


  /**
   * An item was chosen (FIRE); the screen handles it in onLayerSelected.
   */
  public void onItemSelected(Item2 item) {
    onLayerSelected(item);
  }


  /**
   * The item's animation started: the stack ticks it until stopTicking.
   */
  public void startTicking(Item2 item) {
    layers.startTicking(item);
  }


  public void stopTicking(Item2 item) {
    layers.stopTicking(item);
  }


  public final int[] getPixels() {
    return layers.getPixels();
  }


  public final int[] getPixelsCopy() {
    return layers.getPixelsCopy();
  }


}

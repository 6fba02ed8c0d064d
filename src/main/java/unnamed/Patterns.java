/*
 * Holds nine images read in order from one resource file. loadImages must run before getImage,
 * which otherwise returns null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Patterns {
   private static Image[] images = new Image[9];

   public static void loadImages() {
      ResourceLoader.open("/images.dat");

      for(int i = 0; i < 9; ++i) {
         byte[] data = ResourceLoader.readBytes();
         images[i] = Image.createImage(data, 0, data.length);
      }

      ResourceLoader.close();
   }

   public static Image getImage(int i) {
      return images[i];
   }
}

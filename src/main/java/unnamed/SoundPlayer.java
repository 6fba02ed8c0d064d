/*
 * Keeps two sound clips read from one resource file and plays them as MP3 through a single shared
 * Player, one clip at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
   private static Vector sounds = new Vector();
   private static Player player;

   public static void loadSounds() {
      ResourceLoader.open("/sounds.dat");
      int count = 2;

      for(int i = 0; i < count; ++i) {
         byte[] data = ResourceLoader.readBytes();
         sounds.addElement(data);
      }

      ResourceLoader.close();
   }

   /**
    * An index at or past the loaded count is ignored, and so is any call while the current player
    * is still STARTED. Otherwise the old player is closed before a new one starts. Playback errors
    * are swallowed.
    */
   public static void play(int i) {
      if(i >= sounds.size()) {
         return;
      }

      if(player == null || player.getState() != Player.STARTED) {
         ByteArrayInputStream in = new ByteArrayInputStream((byte[])sounds.elementAt(i));

         try {
            if(player != null) {
               player.close();
            }
            player = Manager.createPlayer(in, "audio/mpeg");
            player.start();
         } catch (Exception exc) {
         }

         try {
            in.close();
         } catch (Exception exc) {
         }
      }
   }
}

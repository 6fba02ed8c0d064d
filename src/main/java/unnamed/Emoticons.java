/*
 * Loads one emoticon strip image and cuts it into square images the height of the strip. Each text
 * smiley, with and without a nose, is mapped to a strip index stored as a decimal string. getCodes
 * lists the smiley texts and getEmoticon returns the matching image, so loadEmoticons must run
 * before either is used.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Emoticons {
  private static Image[] emoticonImages;
  private static int emoticonHeight;
  private static Hashtable textToEmoticon= new Hashtable();
  
  
  public static void loadEmoticons() {
    ResourceLoader.open("/emoticons.dat");
    byte[] resource= ResourceLoader.readBytes();
    Image image= Image.createImage(resource, 0, resource.length);
    emoticonHeight= image.getHeight();
    emoticonImages= ImageSlicer.slice(image, emoticonHeight);
    ResourceLoader.close();
    // The map is cleared before it is refilled, so a reload starts from the same fixed set of
    // keys.
    textToEmoticon.clear();
    textToEmoticon.put(":-(", String.valueOf(0x02));
    textToEmoticon.put(":(", String.valueOf(0x02));
    textToEmoticon.put(":-?", String.valueOf(0x06));
    textToEmoticon.put(":?", String.valueOf(0x06));
    textToEmoticon.put("B-)", String.valueOf(0x01));
    textToEmoticon.put("B)", String.valueOf(0x01));
    textToEmoticon.put(":'-(", String.valueOf(0x08));
    textToEmoticon.put(":'(", String.valueOf(0x08));
    textToEmoticon.put(":-O", String.valueOf(0x03));
    textToEmoticon.put(":O", String.valueOf(0x03));
    textToEmoticon.put(":-*", String.valueOf(0x04));
    textToEmoticon.put(":*", String.valueOf(0x04));
    textToEmoticon.put(":-!", String.valueOf(0x09));
    textToEmoticon.put(":!", String.valueOf(0x09));
    textToEmoticon.put(":-)", String.valueOf(0x00));
    textToEmoticon.put(":)", String.valueOf(0x00));
    textToEmoticon.put(":-P", String.valueOf(0x05));
    textToEmoticon.put(":P", String.valueOf(0x05));
    textToEmoticon.put(";-)", String.valueOf(0x07));
    textToEmoticon.put(";)", String.valueOf(0x07));
  }
  
  
  public static Enumeration getCodes() {
    return textToEmoticon.keys();
  }
  
  
  public static Image getEmoticon(String text) {
    // The stored index string is parsed back to an int. Text that is not in the map yields null,
    // and Integer.parseInt then throws a NumberFormatException.
    return emoticonImages[Integer.parseInt((String) textToEmoticon.get(text))];
  }
  
  
}

package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * Multi-tap letter input: number keys 2-9 map to their letter groups, and
 * presses of the same key within 800 ms step through the group.
 */
public final class PredictiveInput {
  public Hashtable keyMap;
  public long lastPressTime;
  public int lastKeyCode;
  public int pressIndex;
  public String currentText = "";
  
  
  public PredictiveInput() {
    keyMap= new Hashtable();
    keyMap.put(String.valueOf(Canvas.KEY_NUM2), "abc");
    keyMap.put(String.valueOf(Canvas.KEY_NUM3), "def");
    keyMap.put(String.valueOf(Canvas.KEY_NUM4), "ghi");
    keyMap.put(String.valueOf(Canvas.KEY_NUM5), "jkl");
    keyMap.put(String.valueOf(Canvas.KEY_NUM6), "mno");
    keyMap.put(String.valueOf(Canvas.KEY_NUM7), "pqrs");
    keyMap.put(String.valueOf(Canvas.KEY_NUM8), "tuv");
    keyMap.put(String.valueOf(Canvas.KEY_NUM9), "wxyz");
    // Codes 97 to 122 are the ASCII lowercase letters, so a key that sends a letter maps directly
    // to that one letter.
    for (int key=97; key <=122; key++) {
      keyMap.put(String.valueOf(key), String.valueOf((char) key));
    }
  }
  
  
  public final boolean press(int keyCode) {
    if (keyMap.containsKey(String.valueOf(keyCode))) {
      String mapped= (String) keyMap.get(String.valueOf(keyCode));
      long now= System.currentTimeMillis();
      // A press of the same key within 800 ms moves to the next letter only while one is left;
      // after the last letter, a pause or another key, it starts again from the first.
      if ((keyCode == lastKeyCode) && (now - lastPressTime <= 800) && (mapped.length() > pressIndex+1)) {
        pressIndex++;
      } else {
        pressIndex= 0;
      }
      mapped.substring(pressIndex, pressIndex+1);
      // The text holds the current letter and the rest of the group, e.g. a second quick press of
      // 2 gives "bc".
      currentText= mapped.substring(pressIndex);
      lastPressTime= now;
      lastKeyCode= keyCode;
      return true;
    }
    return false;
  }


}

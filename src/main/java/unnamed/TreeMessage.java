package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Converts between bytes and a nested tree of strings. The first byte is the type, and the text
 * after it is UTF-8 split by separator characters 2 through 9, one code per nesting level.
 * readFrom fills the tree, and toBytes writes the type, a 1 marker when the tree is non-empty, the
 * tree, and a trailing 0.
 */
public final class TreeMessage {
  public Vector tree = new Vector();
  public int type;
  
  
  public final boolean readFrom(byte[] data) {
    if (data.length < 1) {return false;}
    type= data[0] & 0xff;
    String s = "";
    try {
      // The text starts after two bytes. For a 1-byte array the length comes out negative, so the
      // constructor throws; the exception is caught and s stays empty, giving an empty tree.
      s = new String(data, 2, data.length-2, "UTF-8");
    } catch (Exception e) {}
    splitInto(tree, s);
    return true;
  }
  

  public final byte[] toBytes() {
    // A type of 0 produces no bytes at all: null is returned.
    if (type == 0) {return null;}
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(type);
    if (tree.size() > 0) {
      out.write(1);
      writeTree(out, tree);
    }
    out.write(0);
    return out.toByteArray();
  }
  
  
  private void splitInto(Vector target, String s) {
    splitLevel(target, s, 2);
  }
  
  
  private void splitLevel(Vector target, String s, int level) {
    if (s.length() == 0) {return;}
    String[] split = TextUtil.split(s, String.valueOf((char) level));
    for (int i=0; i < split.length; i++) {
      // A piece becomes a sub-vector only when it contains the next level's separator, and nesting
      // stops at level 9. For example, "a\2b\3c" reads as ["a", ["b", "c"]].
      if (level < 9 && split[i].indexOf(String.valueOf((char) (level+1))) != -1) {
        Vector sub = new Vector();
        splitLevel(sub, split[i], level+1);
        target.addElement(sub);
      } else {
        target.addElement(split[i]);
      }
    }
  }


  private void writeTree(ByteArrayOutputStream out, Vector items) {
    writeLevel(out, items, 2);
  }
  
  
  private void writeLevel(ByteArrayOutputStream out, Vector items, int level) {
    for (int i=0; i < items.size(); i++) {
      if (i > 0) {out.write(level);}
      try {
        Object item = null;
        if ((item = items.elementAt(i)) instanceof Vector) {
          writeLevel(out, (Vector) item, level+1);
        } else {
          out.write(((String) item).getBytes("UTF-8"));
        }
      } catch (Exception e) {}
      // A nested list with a single element gets a trailing separator. Without it, the element
      // would read back as a plain string rather than a sub-list.
      if (items.size() == 1 && level > 2) {out.write(level);}
    }
  }
  
  
}

/*
 * Stand-in for the client's IM server, which cannot be had: this file is part of a small server
 * replacement (see ImServer) and is not part of the MIDlet. It stands on its own and does not use
 * the client's classes.
 *
 * Frame codec, byte for byte the format of unnamed.TreeMessage: a type byte, then
 * 0x01 and the UTF-8 tree if the tree has fields, then the 0x00 terminator. Level 2 fields are
 * split on 0x02, list items on 0x03, and so on to 0x09. A nested list of one item ends with its
 * separator. On reading, inner empty parts are kept and trailing empty parts are dropped.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** One decoded frame: its type and its tree of Strings and nested Lists. */
public final class Frame {
  public final int type;
  public final List<Object> tree;

  public Frame(int type, List<Object> tree) {
    this.type = type;
    this.tree = tree;
  }

  /** Field i as a String; "" when missing or when it is a nested list. */
  public String str(int i) {
    if (i >= tree.size() || !(tree.get(i) instanceof String)) return "";
    return (String) tree.get(i);
  }

  /** Field i as an int; def when missing or not a number. */
  public int num(int i, int def) {
    try {
      return Integer.parseInt(str(i).trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /** Field i as a list: a nested list as it is, a non-empty String as a one-item list. */
  @SuppressWarnings("unchecked")
  public List<Object> list(int i) {
    if (i >= tree.size()) return Collections.emptyList();
    Object o = tree.get(i);
    if (o instanceof List) return (List<Object>) o;
    if (((String) o).length() == 0) return Collections.emptyList();
    return Collections.singletonList(o);
  }

  /** The bytes of one frame, terminator included. Fields may be Strings, numbers or Lists. */
  public static byte[] encode(int type, List<?> tree) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(type);
    if (tree != null && tree.size() > 0) {
      out.write(1);
      writeLevel(out, tree, 2);
    }
    out.write(0);
    return out.toByteArray();
  }

  public static byte[] encode(int type, Object... fields) {
    return encode(type, Arrays.asList(fields));
  }

  private static void writeLevel(ByteArrayOutputStream out, List<?> items, int level) {
    for (int i = 0; i < items.size(); i++) {
      if (i > 0) out.write(level);
      Object item = items.get(i);
      if (item instanceof List) {
        writeLevel(out, (List<?>) item, level + 1);
      } else {
        byte[] b = utf8(clean(item == null ? "" : item.toString()));
        out.write(b, 0, b.length);
      }
      // As TreeMessage.writeLevel: a nested list of one item keeps its separator.
      if (items.size() == 1 && level > 2) out.write(level);
    }
  }

  /** Text must not hold 0x00 or the separators 0x02..0x09: they become spaces. */
  static String clean(String s) {
    StringBuilder b = null;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == 0 || (c >= 2 && c <= 9)) {
        if (b == null) b = new StringBuilder(s);
        b.setCharAt(i, ' ');
      }
    }
    return b == null ? s : b.toString();
  }

  /**
   * Decodes the bytes of one frame without its terminator, as TreeMessage.readFrom: the type is
   * byte 0, the text starts at byte 2 (byte 1 is the 0x01 marker).
   */
  public static Frame decode(byte[] data, int len) {
    int type = data[0] & 0xff;
    List<Object> tree = new ArrayList<Object>();
    if (len > 2) {
      try {
        splitLevel(tree, new String(data, 2, len - 2, "UTF-8"), 2);
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
    }
    return new Frame(type, tree);
  }

  private static void splitLevel(List<Object> target, String s, int level) {
    if (s.length() == 0) return;
    for (String part : split(s, (char) level)) {
      if (level < 9 && part.indexOf((char) (level + 1)) != -1) {
        List<Object> sub = new ArrayList<Object>();
        splitLevel(sub, part, level + 1);
        target.add(sub);
      } else {
        target.add(part);
      }
    }
  }

  /** Splits on sep; inner empty parts are kept, trailing empty parts dropped (as String.split). */
  static List<String> split(String s, char sep) {
    List<String> parts = new ArrayList<String>();
    int start = 0;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == sep) {
        parts.add(s.substring(start, i));
        start = i + 1;
      }
    }
    parts.add(s.substring(start));
    while (!parts.isEmpty() && parts.get(parts.size() - 1).length() == 0) {
      parts.remove(parts.size() - 1);
    }
    return parts;
  }

  private static byte[] utf8(String s) {
    try {
      return s.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return (type >= 32 && type < 127 ? "'" + (char) type + "'" : String.valueOf(type)) + " " + tree;
  }
}

package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Style of a popup menu: the panel is the inherited background, the focused row is drawn over
 * focusBackground.
 */
public class Theme extends Style {
  /**
   * Row text is drawn in this font; the copy constructor shares the same Font object rather than
   * making a new one.
   */
  public Font font = Fonts.regularFont;
  public Background focusBackground = new Background();
  // text of a focused row that is not selectable
  public int disabledFocusColor = Palette.colorGray;
  // text of an unfocused row that is not selectable
  public int disabledColor = Palette.colorSlate;
  // text of an unfocused selectable row
  public int textColor = Palette.colorBlack;
  // separator line
  public int lineColor = Palette.colorGray;

  public Theme() {
    // The focused row is drawn over focusBackground, so its text is white rather than textColor.
    focusColor = Palette.colorWhite;
  }

  /**
   * A copy that can be changed without touching src: arrays and backgrounds are copied too.
   */
  public Theme(Theme src) {
    // Copies into this object's own four-slot arrays instead of sharing src's, so later edits to
    // one Theme never reach the other.
    System.arraycopy(src.margins, 0, margins, 0, 4);
    System.arraycopy(src.paddings, 0, paddings, 0, 4);
    background = copy(src.background);
    focusColor = src.focusColor;
    borderColor = src.borderColor;
    spacing = src.spacing;
    flags = src.flags;
    font = src.font;
    focusBackground = copy(src.focusBackground);
    disabledFocusColor = src.disabledFocusColor;
    disabledColor = src.disabledColor;
    textColor = src.textColor;
    lineColor = src.lineColor;
  }

  /**
   * A new Background with src's fields. tileImage is the same image object, and a null src throws
   * NullPointerException.
   */
  private static Background copy(Background src) {
    Background b = new Background();
    b.fillColor = src.fillColor;
    b.tileImage = src.tileImage;
    b.anchor = src.anchor;
    b.tileFlags = src.tileFlags;
    return b;
  }
}

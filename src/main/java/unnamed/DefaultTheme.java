package unnamed;

/**
 * A Style preset with fixed colors, 2-pixel margins and paddings, and a white background fill;
 * portrait phones get 16 more pixels of spacing.
 */
public final class DefaultTheme extends Style {
  
  public DefaultTheme(boolean forPortraitPhone) {
    spacing = 6;
    if (forPortraitPhone) {spacing += 16;}
    focusColor = Palette.colorOrange;
    borderColor = Palette.colorBeige;
    margins = new int[]{2, 2, 2, 2};
    paddings = new int[]{2, 2, 2, 2};
    // a popup hides the list under it
    background.fillColor = Palette.colorWhite;
  }

}

package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    public static final Font regularFont;
    public static final Font boldFont;
    public static final Font titleFont;

    static {
        regularFont = createFont(16, Font.STYLE_PLAIN, 0);
        boldFont = createFont(16, Font.STYLE_BOLD, 0);
        titleFont = createFont(16, Font.STYLE_PLAIN, 0);
    }

    /**
     * Passing 16 as sizeMode matches no size constant, so all three sizes are considered.
     */
    public static Font getFont(int height) {
        return createFont(height, Font.STYLE_PLAIN, 16);
    }

    public static Font getStyledFont(int height, int style) {
        return createFont(height, style, 16);
    }

    // Picks the system font size whose height is closest to the wanted one, not above sizeMode
    private static Font createFont(int height, int style, int sizeMode) {
        Font font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
        // Small is kept when it already reaches the height or sizeMode is SIZE_SMALL; SIZE_MEDIUM
        // caps the choice at medium.
        if (font.getHeight() < height && sizeMode != Font.SIZE_SMALL) {
            Font mediumFont = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
            int smallDiff = Math.abs(height - font.getHeight());
            int mediumDiff = Math.abs(height - mediumFont.getHeight());
            // Ties go to the smaller font.
            if (smallDiff <= mediumDiff) {
                return font;
            }

            Font largeFont = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_LARGE);
            int mdiff = Math.abs(height - mediumFont.getHeight());
            int ldiff = Math.abs(height - largeFont.getHeight());

            if (mdiff <= ldiff || sizeMode == Font.SIZE_MEDIUM) {
                return mediumFont;
            } else {
                return largeFont;
            }
        }
        return font;
    }
}

package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    public static final Font regularFont;
    public static final Font boldFont;
    public static final Font titleFont;

    static {
        regularFont = createFont(16, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        boldFont = createFont(16, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        titleFont = createFont(16, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    /**
     * Passing SIZE_LARGE as maxSize lets all three sizes be considered.
     */
    public static Font getFont(int height) {
        return createFont(height, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    public static Font getStyledFont(int height, int style) {
        return createFont(height, style, Font.SIZE_LARGE);
    }

    // Picks the system font size whose height is closest to the wanted one, not above maxSize
    private static Font createFont(int height, int style, int maxSize) {
        Font font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
        // Small is kept when it already reaches the height or maxSize is SIZE_SMALL; SIZE_MEDIUM
        // caps the choice at medium.
        if (font.getHeight() < height && maxSize != Font.SIZE_SMALL) {
            Font mediumFont = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
            int smallDiff = Math.abs(height - font.getHeight());
            int mediumDiff = Math.abs(height - mediumFont.getHeight());
            // Ties go to the smaller font.
            if (smallDiff <= mediumDiff) {
                return font;
            }

            Font largeFont = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_LARGE);
            int ldiff = Math.abs(height - largeFont.getHeight());

            if (mediumDiff <= ldiff || maxSize == Font.SIZE_MEDIUM) {
                return mediumFont;
            } else {
                return largeFont;
            }
        }
        return font;
    }
}

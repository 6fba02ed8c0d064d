package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Cuts icon strips into squares and resamples images.
 */
public final class ImageSlicer {

    /**
     * Cuts a horizontal strip into width / size squares of size x size, left to right.
     */
    public static Image[] slice(Image strip, int size) {
        // Leftover columns are dropped: a strip 50 wide at size 16 gives 3 squares and ignores 2
        // columns.
        Image[] images = new Image[strip.getWidth() / size];
        for (int i = 0; i < images.length; i++) {
            images[i] = Image.createImage(strip, i * size, 0, size, size, Sprite.TRANS_NONE);
        }
        return images;
    }

    /**
     * Resamples img to the given width; the height keeps the aspect ratio.
     */
    public static Image scaleWidth(Image img, int width) {
        if (width < 1) {
            width = 1;
        }
        // Integer division rounds down: 320x240 scaled to width 100 gives height 75.
        int height = img.getHeight() * width / img.getWidth();
        return resample(img, width, height < 1 ? 1 : height);
    }

    /**
     * Resamples img to the largest size that fits inside width x height, keeping the aspect
     * ratio.
     */
    public static Image scaleTo(Image img, int width, int height) {
        int w = img.getWidth();
        int h = img.getHeight();
        // Compare width / w with height / h without division.
        if (width * h <= height * w) {
            h = h * width / w;
            w = width;
        } else {
            w = w * height / h;
            h = height;
        }
        return resample(img, w < 1 ? 1 : w, h < 1 ? 1 : h);
    }

    /**
     * Nearest-neighbour resampling, one source row at a time.
     */
    private static Image resample(Image img, int width, int height) {
        int srcWidth = img.getWidth();
        int srcHeight = img.getHeight();
        // An unchanged size returns the same Image, not a copy.
        if (width == srcWidth && height == srcHeight) {
            return img;
        }
        int[] row = new int[srcWidth];
        int[] pixels = new int[width * height];
        int lastY = -1;
        for (int y = 0; y < height; y++) {
            // Source rows are picked by rounding down. Output rows that share a source row skip
            // getRGB.
            int srcY = y * srcHeight / height;
            if (srcY != lastY) {
                img.getRGB(row, 0, srcWidth, 0, srcY, srcWidth, 1);
                lastY = srcY;
            }
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = row[x * srcWidth / width];
            }
        }
        // true keeps the alpha channel of the source pixels.
        return Image.createRGBImage(pixels, width, height, true);
    }
}

/*
 * Turns an MIDP Image into a JPEG byte array in one pass. encode scales the quantisation tables
 * from the quality, writes the headers, then walks the image in bands of 16 rows: each band
 * becomes Y, Cb and Cr samples and is cut into 16x16 units of four luminance blocks and one
 * averaged block per chroma channel. Each 8x8 block goes through encodeBlock, which shares the
 * block, rows and coefficients scratch arrays and writes through writeBits into out. The basis
 * matrix and Huffman code tables are built once in the constructor; out, the bit buffer and the
 * quantisation tables are per-call state, so calls on one instance must not overlap.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

/**
 * Baseline JPEG encoder: JFIF, YCbCr with 2x2 subsampled chroma, the standard quantisation and
 * Huffman tables. The DCT runs in FixedMath fixed point, so no floating point is used.
 */
public final class ImageEncoder {

    /**
     * Natural (row-major) index of each zig-zag position.
     */
    private static final int[] ZIGZAG = {
        0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
        12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
        35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
        58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
    };

    /**
     * Natural row-major order; setQuality scales it into luminanceQuant, and the DQT segment lists
     * it in zig-zag order.
     */
    private static final int[] LUMINANCE_QUANT = {
        16, 11, 10, 16, 24, 40, 51, 61,
        12, 12, 14, 19, 26, 58, 60, 55,
        14, 13, 16, 24, 40, 57, 69, 56,
        14, 17, 22, 29, 51, 87, 80, 62,
        18, 22, 37, 56, 68, 109, 103, 77,
        24, 35, 55, 64, 81, 104, 113, 92,
        49, 64, 78, 87, 103, 121, 120, 101,
        72, 92, 95, 98, 112, 100, 103, 99
    };

    /**
     * Same layout as the luminance table, used for both Cb and Cr.
     */
    private static final int[] CHROMINANCE_QUANT = {
        17, 18, 24, 47, 99, 99, 99, 99,
        18, 21, 26, 66, 99, 99, 99, 99,
        24, 26, 56, 99, 99, 99, 99, 99,
        47, 66, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99
    };

    /**
     * cos(k * pi / 16) / 2 in 12-bit fixed point, k = 0..8.
     */
    private static final int[] COSINE = { 2048, 2009, 1892, 1703, 1448, 1138, 784, 400, 0 };

    /**
     * Each BITS array counts the codes of length 1 to 16 and the VALUES array lists the symbols in
     * code order; buildCodes turns a pair into code tables and writeTable copies both into the
     * header unchanged. A DC symbol is the bit size of a DC difference.
     */
    private static final int[] DC_LUMINANCE_BITS = { 0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0 };
    private static final int[] DC_LUMINANCE_VALUES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
    private static final int[] DC_CHROMINANCE_BITS = { 0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0 };
    private static final int[] DC_CHROMINANCE_VALUES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };

    /**
     * An AC symbol is (zero run << 4) | bit size; symbol 0x00 ends a block early and 0xf0 stands
     * for sixteen zeros.
     */
    private static final int[] AC_LUMINANCE_BITS = { 0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d };
    private static final int[] AC_LUMINANCE_VALUES = {
        0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
        0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
        0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
        0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
        0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
        0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
        0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
        0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
        0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
        0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
        0xf9, 0xfa
    };
    private static final int[] AC_CHROMINANCE_BITS = { 0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77 };
    private static final int[] AC_CHROMINANCE_VALUES = {
        0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
        0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
        0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
        0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
        0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
        0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
        0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
        0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
        0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
        0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
        0xf9, 0xfa
    };

    /**
     * basis[u][x] = C(u) / 2 * cos((2x + 1) u pi / 16) in FixedMath fixed point.
     */
    private int[][] basis = new int[8][8];

    /**
     * Indexed by symbol: the code sits in the low sizes[symbol] bits. Symbols absent from a table
     * keep code 0 and size 0.
     */
    private int[] dcLuminanceCodes = new int[12];
    private int[] dcLuminanceSizes = new int[12];
    private int[] dcChrominanceCodes = new int[12];
    private int[] dcChrominanceSizes = new int[12];
    private int[] acLuminanceCodes = new int[256];
    private int[] acLuminanceSizes = new int[256];
    private int[] acChrominanceCodes = new int[256];
    private int[] acChrominanceSizes = new int[256];

    /**
     * Rebuilt by setQuality on every encode call, before writeHeaders copies them into the DQT
     * segment.
     */
    private int[] luminanceQuant = new int[64];
    private int[] chrominanceQuant = new int[64];

    /**
     * bitBuffer holds bitCount pending bits in its low end; after each writeBits fewer than 8
     * remain.
     */
    private ByteArrayOutputStream out;
    private int bitBuffer;
    private int bitCount;

    /**
     * block holds level-shifted samples in natural order, rows the row-pass sums, coefficients the
     * quantised values in zig-zag order.
     */
    private int[] block = new int[64];
    private int[] rows = new int[64];
    private int[] coefficients = new int[64];

    public ImageEncoder() {
        for (int u = 0; u < 8; u++) {
            for (int x = 0; x < 8; x++) {
                int value;
                if (u == 0) {
                    // C(0) = 1 / sqrt(2), so the value is cos(pi / 4) / 2.
                    value = COSINE[4];
                } else {
                    // Fold the angle (2x + 1) u pi / 16 into 0..pi / 2 with the cosine's sign.
                    int k = ((2 * x + 1) * u) % 32;
                    // The angle repeats every 2 pi, i.e. every 32 steps of pi / 16. Example: u =
                    // 5, x = 2 gives k = 25, past 24, so COSINE[32 - 25] = COSINE[7], and cos(25
                    // pi / 16) is indeed positive and equal to cos(7 pi / 16).
                    if (k <= 8) {
                        value = COSINE[k];
                    } else if (k <= 16) {
                        value = -COSINE[16 - k];
                    } else if (k <= 24) {
                        value = -COSINE[k - 16];
                    } else {
                        value = COSINE[32 - k];
                    }
                }
                // The table is in 12-bit fixed point; scale it to FixedMath's precision.
                basis[u][x] = FixedMath.fromInt(value) >> 12;
            }
        }
        // Each call fills its own code and size arrays, so the order of the four calls does not
        // matter.
        buildCodes(DC_LUMINANCE_BITS, DC_LUMINANCE_VALUES, dcLuminanceCodes, dcLuminanceSizes);
        buildCodes(DC_CHROMINANCE_BITS, DC_CHROMINANCE_VALUES, dcChrominanceCodes, dcChrominanceSizes);
        buildCodes(AC_LUMINANCE_BITS, AC_LUMINANCE_VALUES, acLuminanceCodes, acLuminanceSizes);
        buildCodes(AC_CHROMINANCE_BITS, AC_CHROMINANCE_VALUES, acChrominanceCodes, acChrominanceSizes);
    }

    /**
     * Encodes img as a baseline JPEG.
     *
     * @param img image to encode.
     * @param quality 1 (smallest) to 100 (best).
     * @param progress receives the progress 0..100 while encoding; may be null.
     * @return the JPEG file.
     */
    public byte[] encode(Image img, int quality, AudioPreviewScreen.PlayerTask progress) {
        int width = img.getWidth();
        int height = img.getHeight();
        // Must come before writeHeaders, which copies the scaled tables into the DQT segment.
        setQuality(quality);

        // A fresh stream and an empty bit buffer per call, so no bits of an earlier image leak in.
        out = new ByteArrayOutputStream();
        bitBuffer = 0;
        bitCount = 0;
        writeHeaders(width, height);

        // Rounded up to whole 16x16 units: a width of 100 gives 7 columns covering 112 pixels; the
        // extra columns repeat the last pixel through the Math.min clamps below.
        int mcuRows = (height + 15) / 16;
        int mcuColumns = (width + 15) / 16;
        int[] rgb = new int[width];
        int[] lumas = new int[width * 16];
        int[] cbBand = new int[width * 16];
        int[] crBand = new int[width * 16];
        // Each component predicts its DC from its own previous block; all three start from zero at
        // the start of the scan.
        int lastDcY = 0;
        int lastDcCb = 0;
        int lastDcCr = 0;
        int reported = -1;

        for (int my = 0; my < mcuRows; my++) {
            // Reported only when the integer percentage changes: with 300 bands, bands 0 to 2 all
            // give 0 and only the first reports it.
            int percent = my * 100 / mcuRows;
            if (progress != null && percent != reported) {
                progress.setProgress(percent);
                reported = percent;
            }

            // Convert a band of 16 rows; rows below the image repeat its last row.
            for (int r = 0; r < 16; r++) {
                int y = Math.min(my * 16 + r, height - 1);
                img.getRGB(rgb, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    int red = (rgb[x] >> 16) & 0xff;
                    int green = (rgb[x] >> 8) & 0xff;
                    int blue = rgb[x] & 0xff;
                    int i = r * width + x;
                    // Weights are in units of 1 / 65536 and adding 32768 rounds. The luma weights
                    // sum to 65536, so white (255, 255, 255) gives exactly 255; the Cb and Cr
                    // weights each sum to zero, so any grey gives 128.
                    lumas[i] = (19595 * red + 38470 * green + 7471 * blue + 32768) >> 16;
                    cbBand[i] = ((-11059 * red - 21709 * green + 32768 * blue + 32768) >> 16) + 128;
                    crBand[i] = ((32768 * red - 27439 * green - 5329 * blue + 32768) >> 16) + 128;
                }
            }

            for (int mx = 0; mx < mcuColumns; mx++) {
                int x0 = mx * 16;
                // Four luminance blocks, then one block each of averaged Cb and Cr.
                for (int b = 0; b < 4; b++) {
                    // Blocks b = 0 to 3 take offsets (0, 0), (8, 0), (0, 8), (8, 8): left to
                    // right, then top to bottom, the order 2x2 luminance sampling expects within a
                    // unit.
                    int bx = x0 + (b & 1) * 8;
                    int by = (b >> 1) * 8;
                    for (int y = 0; y < 8; y++) {
                        for (int x = 0; x < 8; x++) {
                            int px = Math.min(bx + x, width - 1);
                            block[y * 8 + x] = lumas[(by + y) * width + px] - 128;
                        }
                    }
                    // The returned quantised DC becomes the predictor for the next luminance
                    // block.
                    lastDcY = encodeBlock(luminanceQuant, lastDcY, dcLuminanceCodes, dcLuminanceSizes,
                            acLuminanceCodes, acLuminanceSizes);
                }
                // subsample overwrites block, so Cb has to be encoded before Cr is subsampled.
                subsample(cbBand, width, x0);
                lastDcCb = encodeBlock(chrominanceQuant, lastDcCb, dcChrominanceCodes,
                        dcChrominanceSizes, acChrominanceCodes, acChrominanceSizes);
                subsample(crBand, width, x0);
                lastDcCr = encodeBlock(chrominanceQuant, lastDcCr, dcChrominanceCodes,
                        dcChrominanceSizes, acChrominanceCodes, acChrominanceSizes);
            }
        }

        // Pad the last byte with one bits, then end the image.
        if (bitCount > 0) {
            // Fills the rest of the byte with ones: with 3 bits pending, 5 one bits (value 31) are
            // written.
            writeBits((1 << (8 - bitCount)) - 1, 8 - bitCount);
        }
        out.write(0xff);
        out.write(0xd9);
        if (progress != null) {
            progress.setProgress(100);
        }
        byte[] result = out.toByteArray();
        // Drops the stream so its buffer can be reclaimed between calls.
        out = null;
        return result;
    }

    /**
     * Scales the standard tables: quality 50 keeps them, lower is coarser, higher finer.
     */
    private void setQuality(int quality) {
        if (quality < 1) {
            quality = 1;
        } else if (quality > 100) {
            quality = 100;
        }
        // Quality 25 gives scale 200 (tables doubled), 50 gives 100 (unchanged), 90 gives 20: an
        // entry of 16 becomes (16 * 20 + 50) / 100 = 3. Quality 100 gives 0, which the clamp below
        // raises to 1.
        int scale = quality < 50 ? 5000 / quality : 200 - quality * 2;
        for (int i = 0; i < 64; i++) {
            // Clamped to 1..255: the DQT segment stores one byte per entry, and encodeBlock
            // divides by each entry.
            luminanceQuant[i] = Math.max(1, Math.min(255, (LUMINANCE_QUANT[i] * scale + 50) / 100));
            chrominanceQuant[i] = Math.max(1, Math.min(255, (CHROMINANCE_QUANT[i] * scale + 50) / 100));
        }
    }

    /**
     * Fills block with the 2x2 averages of a 16x16 area of the band, level shifted.
     */
    private void subsample(int[] band, int width, int x0) {
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Each output sample averages a 2x2 square; the band always holds 16 rows, so row
                // + width stays inside it even for the last block row.
                int px = Math.min(x0 + x * 2, width - 1);
                int px2 = Math.min(x0 + x * 2 + 1, width - 1);
                int row = y * 2 * width;
                int sum = band[row + px] + band[row + px2] + band[row + width + px] + band[row + width + px2];
                // Rounded average: samples 100, 101, 101, 101 sum to 403, (403 + 2) >> 2 = 101,
                // level shifted to -27.
                block[y * 8 + x] = ((sum + 2) >> 2) - 128;
            }
        }
    }

    /**
     * Transforms, quantises and writes the current block.
     *
     * @return the block's quantised DC value, the predictor of the next block.
     */
    private int encodeBlock(int[] quant, int lastDc, int[] dcCodes, int[] dcSizes, int[] acCodes,
            int[] acSizes) {
        // Row pass: rows[y * 8 + u] = sum over x of basis[u][x] * block[y * 8 + x].
        for (int y = 0; y < 8; y++) {
            for (int u = 0; u < 8; u++) {
                int sum = 0;
                for (int x = 0; x < 8; x++) {
                    sum += FixedMath.multiply(FixedMath.fromInt(block[y * 8 + x]), basis[u][x]);
                }
                rows[y * 8 + u] = sum;
            }
        }
        // Column pass and quantisation, stored in zig-zag order.
        for (int k = 0; k < 64; k++) {
            // n is the natural index of zig-zag position k; its low three bits give the column u,
            // the rest the row v.
            int n = ZIGZAG[k];
            int u = n & 7;
            int v = n >> 3;
            int sum = 0;
            for (int y = 0; y < 8; y++) {
                sum += FixedMath.multiply(rows[y * 8 + u], basis[v][y]);
            }
            int value = FixedMath.toInt(FixedMath.divide(sum, FixedMath.fromInt(quant[n])));
            // Clamping to +-1023 keeps an AC size at 10 bits or less and a DC difference within 11
            // bits, the range the Huffman tables cover.
            coefficients[k] = Math.max(-1023, Math.min(1023, value));
        }

        // The DC is coded as a difference from the previous block of the same component: its size
        // symbol first, then its bits.
        int diff = coefficients[0] - lastDc;
        int size = bitLength(diff);
        writeBits(dcCodes[size], dcSizes[size]);
        writeValue(diff, size);

        int run = 0;
        for (int k = 1; k < 64; k++) {
            int value = coefficients[k];
            if (value == 0) {
                run++;
            } else {
                // A run longer than 15 zeros is sent as 0xf0 symbols of 16 zeros each: a run of 20
                // emits one 0xf0 and leaves a run of 4.
                while (run > 15) {
                    writeBits(acCodes[0xf0], acSizes[0xf0]);
                    run -= 16;
                }
                size = bitLength(value);
                // E.g. a run of 2 zeros before a value of size 3 gives symbol 0x23.
                int symbol = (run << 4) | size;
                writeBits(acCodes[symbol], acSizes[symbol]);
                writeValue(value, size);
                run = 0;
            }
        }
        // Trailing zeros end with the end-of-block symbol; when the last coefficient is nonzero no
        // symbol is written.
        if (run > 0) {
            writeBits(acCodes[0], acSizes[0]);
        }
        return coefficients[0];
    }

    /**
     * Bits needed for the magnitude: 5 and -5 both give 3, 0 gives 0.
     */
    private static int bitLength(int value) {
        if (value < 0) {
            value = -value;
        }
        int bits = 0;
        while (value != 0) {
            bits++;
            value >>= 1;
        }
        return bits;
    }

    /**
     * Writes the size low bits of value; a negative value is written as value - 1.
     */
    private void writeValue(int value, int size) {
        // For -5 with size 3, value - 1 = -6, whose low three bits 010 are the complement of 101,
        // the JPEG form of a negative value.
        if (size > 0) {
            writeBits(value < 0 ? value - 1 : value, size);
        }
    }

    private void writeBits(int code, int size) {
        // The mask keeps only size bits of code, so a negative value cannot spill into the pending
        // bits.
        bitBuffer = (bitBuffer << size) | (code & ((1 << size) - 1));
        bitCount += size;
        while (bitCount >= 8) {
            // Takes the oldest 8 pending bits, which sit just above the bitCount - 8 newer ones.
            int b = (bitBuffer >> (bitCount - 8)) & 0xff;
            out.write(b);
            if (b == 0xff) {
                // Byte stuffing: a 0xff in the data is followed by 0x00.
                out.write(0);
            }
            bitCount -= 8;
        }
        // Drops the bits already written so the buffer holds only the pending ones.
        bitBuffer &= (1 << bitCount) - 1;
    }

    /**
     * Builds the canonical Huffman codes of a table given as code counts per length and symbols.
     */
    private static void buildCodes(int[] bits, int[] values, int[] codes, int[] sizes) {
        // Codes of one length are consecutive and the code doubles when the length grows by one:
        // with two codes of length 2 and one of length 3 the codes are 00, 01 and 100.
        int code = 0;
        int k = 0;
        for (int length = 1; length <= 16; length++) {
            for (int i = 0; i < bits[length - 1]; i++) {
                codes[values[k]] = code;
                sizes[values[k]] = length;
                code++;
                k++;
            }
            code <<= 1;
        }
    }

    /**
     * Writes every segment that must precede the entropy-coded data; luminanceQuant and
     * chrominanceQuant must already be scaled.
     */
    private void writeHeaders(int width, int height) {
        // SOI and APP0 (JFIF 1.01, no density, no thumbnail)
        writeBytes(new int[] { 0xff, 0xd8, 0xff, 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0 });

        // DQT: both tables in zig-zag order
        writeBytes(new int[] { 0xff, 0xdb, 0, 132, 0 });
        // Written in zig-zag order, the same order the coefficients are quantised and stored in.
        for (int k = 0; k < 64; k++) {
            out.write(luminanceQuant[ZIGZAG[k]]);
        }
        out.write(1);
        for (int k = 0; k < 64; k++) {
            out.write(chrominanceQuant[ZIGZAG[k]]);
        }

        // SOF0: 8 bit, three components, Y sampled 2x2, Cb and Cr 1x1
        writeBytes(new int[] { 0xff, 0xc0, 0, 17, 8, height >> 8, height & 0xff, width >> 8, width & 0xff, 3,
            1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1 });

        // The four tables that the SOS segment below assigns to the components.
        writeTable(0x00, DC_LUMINANCE_BITS, DC_LUMINANCE_VALUES);
        writeTable(0x10, AC_LUMINANCE_BITS, AC_LUMINANCE_VALUES);
        writeTable(0x01, DC_CHROMINANCE_BITS, DC_CHROMINANCE_VALUES);
        writeTable(0x11, AC_CHROMINANCE_BITS, AC_CHROMINANCE_VALUES);

        // SOS: the three components with their tables, full spectral range
        writeBytes(new int[] { 0xff, 0xda, 0, 12, 3, 1, 0x00, 2, 0x11, 3, 0x11, 0, 63, 0 });
    }

    private void writeTable(int id, int[] bits, int[] values) {
        // The segment length counts its own two bytes, the id byte, the 16 counts and the symbols:
        // 12 symbols give 31.
        int length = 2 + 1 + 16 + values.length;
        writeBytes(new int[] { 0xff, 0xc4, length >> 8, length & 0xff, id });
        writeBytes(bits);
        writeBytes(values);
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits of each value.
     */
    private void writeBytes(int[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            out.write(bytes[i]);
        }
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads a resource file of entries stored back to back, each a 4-byte big-endian length followed
 * by that many bytes. There is one open reader at a time, so loads must not overlap.
 */
public final class ResourceLoader {
    private static DataInputStream input;

    public static void open(String path) {
        // A second open ends the previous load, whose reads then come from the new file.
        close();
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        // A missing resource leaves input null, and readBytes then returns null.
        if (in != null) {
            input = new DataInputStream(in);
        }
    }

    /**
     * Returns the next entry, or null if the file is missing, ended or broken.
     */
    public static byte[] readBytes() {
        try {
            int length = input.readInt();
            // A negative length throws too, so it also ends in null.
            byte[] data = new byte[length];
            input.readFully(data);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void close() {
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
            }
            input = null;
        }
    }
}

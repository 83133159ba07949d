/*
 * Computes MD5 digests of a byte array or of a file's contents and renders them as uppercase
 * hexadecimal, 32 characters for the 16-byte digest; either method returns null if anything fails.
 */
package ad.policy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Utils {
    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String md5OfBytes(byte[] bytes) {
        String retVal = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            retVal = toHex(md5.digest());
        } catch (Throwable t) { }

        return retVal;
    }

    public static String md5OfFile(File file) {
        String retVal = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(file);

            byte[] buf = new byte[8 * 1024];
            int read = 0;
            try {
                // The file is hashed through an 8 KB buffer, so it is never held in memory whole;
                // the loop ends when read returns -1 at end of stream.
                while ((read = is.read(buf)) > 0) {
                    md5.update(buf, 0, read);
                }
            } finally {
                // Runs even when reading throws, so the stream is closed before the outer catch
                // returns null.
                is.close();
            }

            retVal = toHex(md5.digest());
        } catch (Throwable t) { }

        return retVal;
    }

    private static String toHex(byte[] bytes) {
        int len = bytes.length;
        StringBuffer sb = new StringBuffer(2 * len);
        for (int i = 0; i < len; ++i) {
            // Each byte yields two characters, high nibble first, so 0xA7 gives indices 10 and 7,
            // which is "A7"; masking before the shift keeps a negative byte from producing a
            // negative index.
            char hi = HEX_DIGITS[(bytes[i] & 0xf0) >> 4];
            char lo = HEX_DIGITS[(bytes[i] & 0x0f)];
            sb.append(hi).append(lo);
        }
        return sb.toString();
    }
}

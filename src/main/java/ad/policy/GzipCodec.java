/*
 * Compresses and decompresses whole in-memory byte arrays as gzip, and deflates them in zlib form.
 * Each method builds its stream over a byte buffer, pushes all the data through, and closes the
 * stream before taking the bytes.
 */
package ad.policy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip (and zlib deflate) of whole byte arrays.
 */
public final class GzipCodec {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = new GZIPOutputStream(bytes);
        out.write(data);
        // close() finishes the deflate stream and writes the gzip trailer (CRC and length).
        // Calling toByteArray before this would return a truncated stream.
        out.close();
        return bytes.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read() returns -1 at the end of the stream, which ends the loop. The 4096-byte buffer is
        // never empty, so 0 does not occur here.
        while ((count = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toByteArray();
    }

    /**
     * zlib (RFC 1950) deflate, the form of the event upload.
     */
    public static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = new DeflaterOutputStream(bytes);
        out.write(data);
        // As in compress, close() flushes the last compressed block and the zlib checksum.
        out.close();
        return bytes.toByteArray();
    }
}

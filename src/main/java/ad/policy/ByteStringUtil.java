package ad.policy;

/**
 * An immutable string of bytes, the value of a protobuf bytes field.
 */
public final class ByteStringUtil {
    public static final ByteStringUtil EMPTY = new ByteStringUtil(new byte[0]);

    private final byte[] bytes;

    private ByteStringUtil(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteStringUtil copyFrom(byte[] bytes) {
        return new ByteStringUtil(bytes.clone());
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}

package ad.policy;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Base of the API-list protocol messages (nano style: public fields, no has-flags). A field
 * holding its default (null, "", 0 or no bytes) is left out of the wire form.
 */
public abstract class ProtoMessage extends MessageNano {

    /**
     * Parses the first length bytes of data into msg and returns it.
     */
    public static <T extends ProtoMessage> T mergeFrom(T msg, byte[] data, int length)
            throws InvalidProtocolBufferNanoException {
        // Reads from offset 0; length must not exceed data.length.
        return MessageNano.mergeFrom(msg, data, 0, length);
    }

    static void writeString(CodedOutputByteBufferNano output, int field, String value) throws IOException {
        // Writes and sizes skip the same defaults, so the computed size matches the bytes written.
        if (value != null && value.length() > 0) {
            output.writeString(field, value);
        }
    }

    static int sizeString(int field, String value) {
        return value != null && value.length() > 0 ? CodedOutputByteBufferNano.computeStringSize(field, value) : 0;
    }

    static void writeInt(CodedOutputByteBufferNano output, int field, int value) throws IOException {
        if (value != 0) {
            output.writeInt32(field, value);
        }
    }

    static int sizeInt(int field, int value) {
        // Example: sizeInt(1, 5) is 2, one tag byte and one value byte; a negative value takes 11.
        return value != 0 ? CodedOutputByteBufferNano.computeInt32Size(field, value) : 0;
    }

    static void writeBytes(CodedOutputByteBufferNano output, int field, byte[] value) throws IOException {
        if (value != null && value.length > 0) {
            output.writeBytes(field, value);
        }
    }

    static int sizeBytes(int field, byte[] value) {
        return value != null && value.length > 0 ? CodedOutputByteBufferNano.computeBytesSize(field, value) : 0;
    }

    static void writeMessage(CodedOutputByteBufferNano output, int field, MessageNano value) throws IOException {
        // Only null is left out: an empty message still costs a tag and a zero length.
        if (value != null) {
            output.writeMessage(field, value);
        }
    }

    static int sizeMessage(int field, MessageNano value) {
        return value != null ? CodedOutputByteBufferNano.computeMessageSize(field, value) : 0;
    }

    /**
     * A copy of array with item added at its end, for repeated fields.
     */
    static <T> T[] append(T[] array, T item) {
        // Copies the whole array for each item; array must be non-null, and empty to start.
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = item;
        return result;
    }
}

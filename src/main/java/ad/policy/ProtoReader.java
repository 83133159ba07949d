package ad.policy;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;

/**
 * Reads protobuf wire data for MicroMessage.mergeFrom, handing on to protobuf-javanano. Its
 * reads throw no checked exceptions: a malformed input raises IllegalArgumentException.
 */
public final class ProtoReader {
    /**
     * Holds a read position, so one reader serves one pass over its bytes.
     */
    private final CodedInputByteBufferNano input;

    public ProtoReader(byte[] data) {
        input = CodedInputByteBufferNano.newInstance(data);
    }

    /**
     * Returns 0 at the end of the input or at the limit of the nested message being read.
     */
    public int readTag() {
        try {
            return input.readTag();
        } catch (IOException e) {
            // The cause keeps the original IOException for diagnosis.
            throw new IllegalArgumentException(e);
        }
    }

    public int readInt32() {
        try {
            return input.readInt32();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public long readInt64() {
        try {
            return input.readInt64();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String readString() {
        try {
            return input.readString();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean readBool() {
        try {
            return input.readBool();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int readFixed32() {
        try {
            return input.readFixed32();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public long readFixed64() {
        try {
            return input.readFixed64();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public ByteStringUtil readBytes() {
        try {
            return ByteStringUtil.copyFrom(input.readBytes());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads a length-prefixed message into msg: its fields are read up to that length only.
     */
    public void readMessage(MicroMessage msg) {
        try {
            // The length prefix becomes a limit so msg's reads stop at its end; the old limit is
            // kept for restoring.
            int oldLimit = input.pushLimit(input.readRawVarint32());
            msg.mergeFrom(this);
            // Throws unless msg stopped at the limit (tag 0) rather than at an end-group tag.
            input.checkLastTagWas(0);
            // Restores the outer limit so reading goes on in the enclosing message.
            input.popLimit(oldLimit);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Skips the field of an unknown tag. Returns false at an end-group tag, where parsing stops.
     */
    public boolean skipField(int tag) {
        try {
            return input.skipField(tag);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

/*
 * Holds the API-list answer as a three-field protobuf message, written and sized with
 * ProtoMessage's helpers and read back by mergeFrom.
 */
package ad.policy;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The API-list answer: an ApiGroupList in data, and when type is 1 its SHA1withRSA signature.
 * <pre>message SignedApiList { int32 type = 1; bytes data = 2; bytes signature = 3; }</pre>
 */
public final class SignedApiList extends ProtoMessage {
    public int type;
    /**
     * These fields default to empty arrays, so an answer that lacks field 2 or 3 leaves them empty
     * rather than null.
     */
    public byte[] data = WireFormatNano.EMPTY_BYTES;
    public byte[] signature = WireFormatNano.EMPTY_BYTES;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        writeInt(output, 1, type);
        writeBytes(output, 2, data);
        writeBytes(output, 3, signature);
    }

    @Override
    protected int computeSerializedSize() {
        return sizeInt(1, type) + sizeBytes(2, data) + sizeBytes(3, signature);
    }

    @Override
    public SignedApiList mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Each tag is (field number << 3) | wire type: 8 is field 1 as a varint, 18 is 2 << 3
            // | 2 (field 2, length-delimited) and 26 is field 3, length-delimited.
            switch (tag) {
                // Tag 0 means the input has ended.
                case 0:
                    return this;
                case 8:
                    type = input.readInt32();
                    break;
                case 18:
                    data = input.readBytes();
                    break;
                case 26:
                    signature = input.readBytes();
                    break;
                default:
                    // Unknown fields are skipped; false marks an end-group tag, which stops the
                    // parse.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}

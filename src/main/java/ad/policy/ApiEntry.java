package ad.policy;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One API of the list: its name (e.g. "affReport") and its url.
 * <pre>message ApiEntry { string name = 1; string url = 2; }</pre>
 */
public final class ApiEntry extends ProtoMessage {
    public String name = "";
    public String url = "";

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        writeString(output, 1, name);
        writeString(output, 2, url);
    }

    @Override
    protected int computeSerializedSize() {
        return sizeString(1, name) + sizeString(2, url);
    }

    @Override
    public ApiEntry mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    name = input.readString();
                    break;
                case 18:
                    url = input.readString();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}

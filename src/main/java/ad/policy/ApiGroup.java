package ad.policy;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One group of named APIs in the API list.
 * <pre>message ApiGroup { repeated ApiEntry apis = 1; }</pre>
 */
public final class ApiGroup extends ProtoMessage {
    public ApiEntry[] apis = new ApiEntry[0];

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        for (ApiEntry api : apis) {
            writeMessage(output, 1, api);
        }
    }

    @Override
    protected int computeSerializedSize() {
        int size = 0;
        for (ApiEntry api : apis) {
            size += sizeMessage(1, api);
        }
        return size;
    }

    @Override
    public ApiGroup mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    ApiEntry api = new ApiEntry();
                    input.readMessage(api);
                    apis = append(apis, api);
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}

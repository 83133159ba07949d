package ad.policy;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The signed content of the API list.
 * <pre>message ApiGroupList { repeated ApiGroup groups = 1; }</pre>
 */
public final class ApiGroupList extends ProtoMessage {
    public ApiGroup[] groups = new ApiGroup[0];

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        for (ApiGroup group : groups) {
            writeMessage(output, 1, group);
        }
    }

    @Override
    protected int computeSerializedSize() {
        int size = 0;
        for (ApiGroup group : groups) {
            size += sizeMessage(1, group);
        }
        return size;
    }

    @Override
    public ApiGroupList mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    ApiGroup group = new ApiGroup();
                    input.readMessage(group);
                    groups = append(groups, group);
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}

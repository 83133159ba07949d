package ad.policy;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The API-list request: who asks, the app and the device.
 * <pre>message ApiRequest { AppInfo appInfo = 1; ClientInfo clientInfo = 2; }</pre>
 */
public final class ApiRequest extends ProtoMessage {
    public AppInfo appInfo;
    public ClientInfo clientInfo;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        writeMessage(output, 1, appInfo);
        writeMessage(output, 2, clientInfo);
    }

    @Override
    protected int computeSerializedSize() {
        return sizeMessage(1, appInfo) + sizeMessage(2, clientInfo);
    }

    @Override
    public ApiRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    appInfo = new AppInfo();
                    input.readMessage(appInfo);
                    break;
                case 18:
                    clientInfo = new ClientInfo();
                    input.readMessage(clientInfo);
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}

package ad.policy;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The app part of the API-list request.
 * <pre>message AppInfo { string flavor = 1; string packageName = 2; string signature = 3;
 *     int32 type = 4; string version = 5; string apkMd5 = 6; }</pre>
 */
public final class AppInfo extends ProtoMessage {
    public String flavor = "";
    public String packageName = "";
    public String signature = "";
    public int type;
    public String version = "";
    public String apkMd5 = "";

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        writeString(output, 1, flavor);
        writeString(output, 2, packageName);
        writeString(output, 3, signature);
        writeInt(output, 4, type);
        writeString(output, 5, version);
        writeString(output, 6, apkMd5);
    }

    @Override
    protected int computeSerializedSize() {
        return sizeString(1, flavor) + sizeString(2, packageName) + sizeString(3, signature)
                + sizeInt(4, type) + sizeString(5, version) + sizeString(6, apkMd5);
    }

    @Override
    public AppInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    flavor = input.readString();
                    break;
                case 18:
                    packageName = input.readString();
                    break;
                case 26:
                    signature = input.readString();
                    break;
                case 32:
                    type = input.readInt32();
                    break;
                case 42:
                    version = input.readString();
                    break;
                case 50:
                    apkMd5 = input.readString();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}

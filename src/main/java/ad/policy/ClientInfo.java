/*
 * Nano-style protobuf message for the device facts sent with the API-list request. writeTo and
 * computeSerializedSize walk the same fourteen fields in field-number order. mergeFrom reads tags
 * until the input ends. Every field starts at its default ("" or 0), so a field missing from the
 * input keeps that value. Through the ProtoMessage helpers, a field still at its default is left
 * out of the wire form.
 */
package ad.policy;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The device part of the API-list request.
 * <pre>message ClientInfo { string deviceId = 1; string country = 2; string networkCountry = 3;
 *     string locale = 4; string operator = 5; int32 networkType = 6; string manufacturer = 7;
 *     string model = 8; string fingerprint = 9; string product = 10; string language = 11;
 *     int32 sdkVersion = 12; string uid = 13; string imei = 14; }</pre>
 */
public final class ClientInfo extends ProtoMessage {
    public String deviceId = "";
    public String country = "";
    public String networkCountry = "";
    public String locale = "";
    public String operator = "";
    public int networkType;
    public String manufacturer = "";
    public String model = "";
    public String fingerprint = "";
    public String product = "";
    public String language = "";
    public int sdkVersion;
    public String uid = "";
    public String imei = "";

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A field holding "" or 0 is skipped by the helpers, so an all-default message writes zero
        // bytes.
        writeString(output, 1, deviceId);
        writeString(output, 2, country);
        writeString(output, 3, networkCountry);
        writeString(output, 4, locale);
        writeString(output, 5, operator);
        writeInt(output, 6, networkType);
        writeString(output, 7, manufacturer);
        writeString(output, 8, model);
        writeString(output, 9, fingerprint);
        writeString(output, 10, product);
        writeString(output, 11, language);
        writeInt(output, 12, sdkVersion);
        writeString(output, 13, uid);
        writeString(output, 14, imei);
    }

    @Override
    protected int computeSerializedSize() {
        // This must add up exactly the fields that writeTo emits. If a field is added to one
        // method but not the other, the cached size no longer matches the bytes written.
        return sizeString(1, deviceId) + sizeString(2, country) + sizeString(3, networkCountry)
                + sizeString(4, locale) + sizeString(5, operator) + sizeInt(6, networkType)
                + sizeString(7, manufacturer) + sizeString(8, model) + sizeString(9, fingerprint)
                + sizeString(10, product) + sizeString(11, language) + sizeInt(12, sdkVersion)
                + sizeString(13, uid) + sizeString(14, imei);
    }

    @Override
    public ClientInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag is the field number shifted left by 3, ORed with the wire type. For example,
            // deviceId (field 1, length-delimited type 2) gives 1<<3|2 = 10, and networkType
            // (field 6, varint type 0) gives 6<<3|0 = 48. A tag of 0 means the input has ended.
            int tag = input.readTag();
            switch (tag) {
                // End of input: the fields read so far stay set, and the others keep their
                // previous values.
                case 0:
                    return this;
                // A field that repeats in the input is overwritten, so the last occurrence wins.
                case 10:
                    deviceId = input.readString();
                    break;
                case 18:
                    country = input.readString();
                    break;
                case 26:
                    networkCountry = input.readString();
                    break;
                case 34:
                    locale = input.readString();
                    break;
                case 42:
                    operator = input.readString();
                    break;
                case 48:
                    networkType = input.readInt32();
                    break;
                case 58:
                    manufacturer = input.readString();
                    break;
                case 66:
                    model = input.readString();
                    break;
                case 74:
                    fingerprint = input.readString();
                    break;
                case 82:
                    product = input.readString();
                    break;
                case 90:
                    language = input.readString();
                    break;
                case 96:
                    sdkVersion = input.readInt32();
                    break;
                case 106:
                    uid = input.readString();
                    break;
                case 114:
                    imei = input.readString();
                    break;
                default:
                    // Fields this message doesn't know are skipped over. A false result, such as
                    // at an end-group tag, stops parsing.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }
}

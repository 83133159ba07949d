// Stand-in for org.virgo.protobuf.micro.CodedOutputStreamMicro, a package published nowhere: only
// the members this app calls (under their obfuscated names), plus newInstance to make one; the
// encoding is handed on to protobuf-javanano's CodedOutputByteBufferNano.
package org.virgo.protobuf.micro;

import java.io.IOException;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import ad.policy.ByteStringUtil;
import ad.policy.MicroMessage;

/**
 * Writes protobuf fields into a byte array. The a(field, value) methods write a tagged field; the
 * static b(...) and a(...) methods give the sizes those writes take.
 */
public final class CodedOutputStreamMicro {
    private final CodedOutputByteBufferNano output;

    private CodedOutputStreamMicro(CodedOutputByteBufferNano output) {
        this.output = output;
    }

    public static CodedOutputStreamMicro newInstance(byte[] buffer) {
        return new CodedOutputStreamMicro(CodedOutputByteBufferNano.newInstance(buffer));
    }

    public void a(int field, int value) throws IOException {
        output.writeInt32(field, value);
    }

    public void a(int field, long value) throws IOException {
        output.writeInt64(field, value);
    }

    public void a(int field, String value) throws IOException {
        output.writeString(field, value);
    }

    public void a(int field, boolean value) throws IOException {
        output.writeBool(field, value);
    }

    public void a(int field, double value) throws IOException {
        output.writeDouble(field, value);
    }

    public void a(int field, float value) throws IOException {
        output.writeFloat(field, value);
    }

    public void a(int field, ByteStringUtil value) throws IOException {
        output.writeBytes(field, value.toByteArray());
    }

    /**
     * Writes the key (wire type 2), the size the message cached and then the message itself.
     */
    public void a(int field, MicroMessage value) throws IOException {
        output.writeTag(field, 2);
        output.writeRawVarint32(value.getSerializedSize());
        value.writeTo(this);
    }

    public static int b(int field, int value) {
        return CodedOutputByteBufferNano.computeInt32Size(field, value);
    }

    public static int b(int field, long value) {
        return CodedOutputByteBufferNano.computeInt64Size(field, value);
    }

    public static int b(int field, String value) {
        return CodedOutputByteBufferNano.computeStringSize(field, value);
    }

    public static int b(int field, ByteStringUtil value) {
        return CodedOutputByteBufferNano.computeBytesSize(field, value.toByteArray());
    }

    /**
     * Computes the message's size afresh, which also caches it for the write.
     */
    public static int b(int field, MicroMessage value) {
        int size = value.computeSerializedSize();
        return CodedOutputByteBufferNano.computeTagSize(field)
                + CodedOutputByteBufferNano.computeRawVarint32Size(size) + size;
    }

    /**
     * The size of a key alone.
     */
    public static int b(int field) {
        return CodedOutputByteBufferNano.computeTagSize(field);
    }

    public static int a(String value) {
        return CodedOutputByteBufferNano.computeStringSizeNoTag(value);
    }

    public static int a(int value) {
        return CodedOutputByteBufferNano.computeInt32SizeNoTag(value);
    }
}

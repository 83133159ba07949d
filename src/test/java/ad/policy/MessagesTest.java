/*
 * Round-trips generated micro protobuf messages through write, which serialises into a buffer
 * sized by computeSerializedSize, and rewrite, which merges the bytes into a fresh message through
 * ProtoReader and writes it again. Equal bytes after a rewrite show that reading and writing agree
 * field by field. Other cases pin the exact wire bytes of set fields, skip fields the message does
 * not know, and read Summary bytes built with CodedOutputByteBufferNano, checking both the parsed
 * public fields and the order in which they are written back.
 */
package ad.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.virgo.protobuf.micro.CodedOutputStreamMicro;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public class MessagesTest {

    /** Writes into a buffer of exactly the computed size, so a wrong size fails the write or the read. */
    private static byte[] write(MicroMessage message) throws IOException {
        byte[] buffer = new byte[message.computeSerializedSize()];
        message.writeTo(CodedOutputStreamMicro.newInstance(buffer));
        return buffer;
    }

    private static byte[] rewrite(MicroMessage empty, byte[] data) throws IOException {
        return write(empty.mergeFrom(new ProtoReader(data)));
    }

    @Test
    public void requestWithNestedMessagesReadsBackUnchanged() throws IOException {
        // Negative, large and floating values, an empty string, raw bytes including 0xff and
        // repeated strings all go through one round trip.
        Messages.Request request = new Messages.Request()
                .setHead(new Messages.Options().setName("n").setEnabled(true).setLimit(300)
                        .setDirty(false).setThumb("t"))
                .setBody(new Messages.Config().setMode(-1).setHost("h").setExpiry(1L << 40)
                        .setSecure(true).setRatio(0.25).setFactor(-3e300).setVerbose(true)
                        .setExtra(ByteStringUtil.copyFrom(new byte[] {0, 1, (byte) 0xff})))
                .setTail(new Messages.Contact().setName("").setZip("10115"))
                .addLabel("a").addLabel("b").setId("id").addTag("x").setLevel(7);
        byte[] data = write(request);

        assertArrayEquals(data, rewrite(new Messages.Request(), data));
    }

    /** Only fields that were set are written; one set to its default still is. Keys from field 16 take two bytes. */
    @Test
    public void unsetFieldsAreLeftOutAndKeysFollowTheFieldNumber() throws IOException {
        assertArrayEquals(new byte[0], write(new Messages.Config()));
        // Field 1 as varint 0 is key 8 then 0; field 2 as a string is key 18, length 1, then 'h';
        // field 16 gives key 16<<3 = 128, which as a varint is 0x80 0x02, followed by 1.
        assertArrayEquals(new byte[] {8, 0, 18, 1, 'h', (byte) 0x80, 2, 1},
                write(new Messages.Config().setMode(0).setHost("h").setVerbose(true)));
        // A negative int32 is sign-extended to ten varint bytes.
        assertEquals(11, write(new Messages.Options().setLimit(-1)).length);
    }

    @Test
    public void unknownFieldsAreSkipped() throws IOException {
        // known starts with the name field as key, length 1 and 'a', so splicing after three bytes
        // puts the unknown fields between name and city.
        byte[] known = write(new Messages.Contact().setName("a").setCity("b"));
        // field 99 as a varint, field 100 as a two-byte string, field 9 as a fixed32
        byte[] unknown = {(byte) 0x98, 6, 5, (byte) 0xa2, 6, 2, 'z', 'z', 0x4d, 1, 2, 3, 4};
        byte[] data = new byte[known.length + unknown.length];
        System.arraycopy(known, 0, data, 0, 3);
        System.arraycopy(unknown, 0, data, 3, unknown.length);
        System.arraycopy(known, 3, data, 3 + unknown.length, known.length - 3);

        // Skipped fields are dropped entirely, so the rewrite equals the message without them.
        assertArrayEquals(known, rewrite(new Messages.Contact(), data));
    }

    /** Summary, Detail and Labels are filled only by reading; their public fields show what was read. */
    @Test
    public void summaryReadsNestedListsAndWritesThemBack() throws IOException {
        // labels holds a Labels message with title as field 1, and it is later nested as bytes.
        byte[] labels = new byte[CodedOutputByteBufferNano.computeStringSize(1, "title")];
        CodedOutputByteBufferNano.newInstance(labels).writeString(1, "title");
        // Detail is written into a 40-byte buffer and trimmed by spaceLeft to what was used; field
        // 1 written twice fills the repeated ids, and fields 16 and 21 take two-byte keys.
        byte[] detail = new byte[40];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(detail);
        out.writeInt32(1, 4);
        out.writeInt32(1, 5);
        out.writeFloat(3, 1.5f);
        out.writeBytes(11, labels);
        out.writeInt64(13, 99L);
        out.writeBytes(16, new byte[] {7});
        out.writeFloat(21, 0.5f);
        detail = Arrays.copyOf(detail, detail.length - out.spaceLeft());
        // The same detail is nested twice, under fields 2 and 6, and the string at field 5 is
        // written after field 6.
        byte[] summary = new byte[80];
        out = CodedOutputByteBufferNano.newInstance(summary);
        out.writeInt32(1, 2);
        out.writeBytes(2, detail);
        out.writeBytes(6, detail);
        out.writeString(5, "label");
        out.writeFloat(8, 2f);
        summary = Arrays.copyOf(summary, summary.length - out.spaceLeft());

        Messages.Summary read = new Messages.Summary();
        read.mergeFrom(new ProtoReader(summary));

        // Field 2 fills entries and field 6 fills extras, with one Detail each.
        assertEquals(2, read.count);
        assertEquals(1, read.entries.size());
        assertEquals(1, read.extras.size());
        Messages.Detail first = read.entries.get(0);
        assertEquals(Arrays.asList(4, 5), first.ids);
        assertEquals(1.5f, first.scale, 0f);
        assertEquals("title", first.parts.get(0).title);
        assertEquals(99L, first.timestamp);
        assertArrayEquals(new byte[] {7}, first.banner.toByteArray());
        assertEquals(2f, read.weight, 0f);
        // Fields are written back in field-number order: label (5) before extras (6).
        byte[] sorted = new byte[summary.length];
        out = CodedOutputByteBufferNano.newInstance(sorted);
        // Same fields and sizes as summary, so the buffer fits exactly; only the order of fields 5
        // and 6 differs.
        out.writeInt32(1, 2);
        out.writeBytes(2, detail);
        out.writeString(5, "label");
        out.writeBytes(6, detail);
        out.writeFloat(8, 2f);
        assertArrayEquals(sorted, write(read));
    }
}

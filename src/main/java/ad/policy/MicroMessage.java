package ad.policy;

import java.io.IOException;

import org.virgo.protobuf.micro.CodedOutputStreamMicro;

/**
 * Base of the protobuf-micro style messages in Messages. Each message keeps its own has-flags and
 * cached size.
 */
public abstract class MicroMessage {

    /**
     * Reads fields until the input ends or a nested message's limit is reached.
     */
    public abstract MicroMessage mergeFrom(ProtoReader input);

    /**
     * Must write exactly getSerializedSize() bytes, so the size methods change along with it.
     */
    public abstract void writeTo(CodedOutputStreamMicro output) throws IOException;

    /**
     * The size written by writeTo, computed once and then cached.
     */
    public abstract int getSerializedSize();

    /**
     * Counts the size afresh and caches it.
     */
    public abstract int computeSerializedSize();
}

/*
 * Defines protobuf-style messages that read themselves from a ProtoReader, write themselves to a
 * CodedOutputStreamMicro, and report their encoded size. Each class keeps a value and a has flag
 * per field. mergeFrom and the setters set both; writeTo and computeSerializedSize act only on
 * flagged fields, in ascending field-number order. mergeFrom loops over wire tags, where each tag
 * is the field number shifted left three bits OR'd with the wire type, until it sees tag 0 or
 * skipField returns false. Request nests Options, Config and Contact, Summary nests lists of
 * Detail, and Detail nests lists of Labels. Repeated fields start as a shared empty list and
 * become an ArrayList on the first element.
 */
package ad.policy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.virgo.protobuf.micro.CodedOutputStreamMicro;

/**
 * Serves only as a namespace: it declares no fields or methods of its own, just the nested static
 * message classes.
 */
public final class Messages {

    /**
     * Flat message of 33 optional scalar, string and bytes fields numbered 1 to 33. Only fluent
     * setters are declared, so values leave the object only through writeTo. Field numbers here
     * are local to Config: host is field 2 here but field 3 in Options, so tags must never be
     * copied between classes.
     */
    public static final class Config extends MicroMessage {

        private int mode = 0;
        /**
         * Every value field is paired with a has flag like this one. The flag, not the value,
         * decides whether writeTo and computeSerializedSize include the field, so a mode
         * explicitly set to 0 is still written, while an untouched mode of 0 is left out.
         */
        private boolean hasMode = false;

        private String host = "";
        private boolean hasHost = false;

        private String path = "";
        private boolean hasPath = false;

        private String agent = "";
        private boolean hasAgent = false;

        private int port = 0;
        private boolean hasPort = false;

        private int retries = 0;
        private boolean hasRetries = false;

        private int timeout = 0;
        private boolean hasTimeout = false;

        private String token = "";
        private boolean hasToken = false;

        private String region = "";
        private boolean hasRegion = false;

        private String bucket = "";
        private boolean hasBucket = false;

        private String key = "";
        private boolean hasKey = false;

        private String secret = "";
        private boolean hasSecret = false;

        private String endpoint = "";
        private boolean hasEndpoint = false;

        private int priority = 0;
        private boolean hasPriority = false;

        private String scheme = "";
        private boolean hasScheme = false;

        private String realm = "";
        private boolean hasRealm = false;

        private String zone = "";
        private boolean hasZone = false;

        private long expiry = 0L;
        private boolean hasExpiry = false;

        private String label = "";
        private boolean hasLabel = false;

        private int quota = 0;
        private boolean hasQuota = false;

        private int window = 0;
        private boolean hasWindow = false;

        private String origin = "";
        private boolean hasOrigin = false;

        private String prefix = "";
        private boolean hasPrefix = false;

        private String suffix = "";
        private boolean hasSuffix = false;

        private String alias = "";
        private boolean hasAlias = false;

        private String salt = "";
        private boolean hasSalt = false;

        private String nonce = "";
        private boolean hasNonce = false;

        private boolean secure = false;
        private boolean hasSecure = false;

        private double ratio = 0.0;
        private boolean hasRatio = false;

        private double factor = 0.0;
        private boolean hasFactor = false;

        private String cert = "";
        private boolean hasCert = false;

        private boolean verbose = false;
        private boolean hasVerbose = false;

        /**
         * Starts as ByteStringUtil.EMPTY rather than null, so the field holds a non-null value
         * even before setExtra or mergeFrom runs.
         */
        private ByteStringUtil extra = ByteStringUtil.EMPTY;
        private boolean hasExtra = false;

        /**
         * -1 marks the size as not yet computed; getSerializedSize checks for a negative value to
         * decide whether to compute it.
         */
        private int cachedSize = -1;

        /**
         * Reads tag after tag and routes each one to the matching setter, so every field read also
         * sets its has flag. Scalar fields that occur twice in the input keep the later value,
         * because the setter simply overwrites. The method returns this, so a caller can chain it
         * or pass the same object on.
         */
        @Override
        public final MicroMessage mergeFrom(ProtoReader input) {
            // The loop has no counter; it ends only through one of the return statements, either
            // on tag 0 or when skipField returns false.
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    // Protobuf never gives a real field the number 0, so a tag of 0 ends parsing
                    // and returns the message as filled so far.
                    case 0:
                        return this;

                    // 8 is field 1 with wire type 0 (1 << 3 | 0), a varint, read here as int32 for
                    // mode.
                    case 8:
                        setMode(input.readInt32());
                        break;
                    // 18 is field 2 with wire type 2 (2 << 3 | 2), length-delimited, read as a
                    // string for host. Every string case below follows the same pattern: 26 is
                    // field 3, 34 is field 4, and so on.
                    case 18:
                        setHost(input.readString());
                        break;
                    case 26:
                        setPath(input.readString());
                        break;
                    case 34:
                        setAgent(input.readString());
                        break;
                    // 40 is field 5 as a varint (5 << 3 | 0). Port, retries and timeout are
                    // numbered 5, 6 and 7, so their tags are 40, 48 and 56.
                    case 40:
                        setPort(input.readInt32());
                        break;
                    case 48:
                        setRetries(input.readInt32());
                        break;
                    case 56:
                        setTimeout(input.readInt32());
                        break;
                    case 66:
                        setToken(input.readString());
                        break;
                    case 74:
                        setRegion(input.readString());
                        break;
                    case 82:
                        setBucket(input.readString());
                        break;
                    case 90:
                        setKey(input.readString());
                        break;
                    case 98:
                        setSecret(input.readString());
                        break;
                    case 106:
                        setEndpoint(input.readString());
                        break;
                    // 112 is field 14 as a varint (14 << 3 | 0), the priority value.
                    case 112:
                        setPriority(input.readInt32());
                        break;
                    case 122:
                        setScheme(input.readString());
                        break;
                    // 130 is field 16 as length-delimited (16 << 3 | 2 = 128 + 2). From field 16
                    // on, every tag is 128 or more, so it takes two varint bytes on the wire
                    // instead of one.
                    case 130:
                        setRealm(input.readString());
                        break;
                    case 138:
                        setZone(input.readString());
                        break;
                    // 144 is field 18 as a varint (18 << 3 | 0), read as a 64-bit integer because
                    // expiry is a long.
                    case 144:
                        setExpiry(input.readInt64());
                        break;
                    case 154:
                        setLabel(input.readString());
                        break;
                    case 160:
                        setQuota(input.readInt32());
                        break;
                    case 168:
                        setWindow(input.readInt32());
                        break;
                    case 178:
                        setOrigin(input.readString());
                        break;
                    case 186:
                        setPrefix(input.readString());
                        break;
                    case 194:
                        setSuffix(input.readString());
                        break;
                    case 202:
                        setAlias(input.readString());
                        break;
                    case 210:
                        setSalt(input.readString());
                        break;
                    case 218:
                        setNonce(input.readString());
                        break;
                    // 224 is field 28 as a varint (28 << 3 | 0), read as a bool for secure.
                    case 224:
                        setSecure(input.readBool());
                        break;
                    // 233 is field 29 with wire type 1 (29 << 3 | 1 = 232 + 1), a fixed 64-bit
                    // value. Its raw bits are turned back into a double by
                    // Double.longBitsToDouble; for example, the bits 0x3FF0000000000000 give 1.0.
                    case 233:
                        setRatio(Double.longBitsToDouble(input.readFixed64()));
                        break;
                    // 241 is field 30 with wire type 1 (30 << 3 | 1 = 240 + 1), decoded the same
                    // way as ratio.
                    case 241:
                        setFactor(Double.longBitsToDouble(input.readFixed64()));
                        break;
                    case 250:
                        setCert(input.readString());
                        break;
                    // 256 is field 32 as a varint (32 << 3 | 0), read as a bool for verbose.
                    case 256:
                        setVerbose(input.readBool());
                        break;
                    // 266 is field 33 as length-delimited (33 << 3 | 2 = 264 + 2), read as bytes
                    // into extra.
                    case 266:
                        setExtra(input.readBytes());
                        break;

                    // Any tag not listed goes here, including a known field number with an
                    // unexpected wire type. For example, field 1 sent as tag 10 (length-delimited)
                    // does not match case 8, so it is skipped rather than stored in mode. If
                    // skipField returns false, parsing stops and the message keeps whatever fields
                    // were already read.
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                        // Inside this switch, continue and break lead to the same place, the next
                        // readTag call at the top of the while loop.
                        continue;
                }
            }
        }

        /**
         * All setters share one shape: set the has flag, store the value and return this for
         * chaining. mergeFrom also calls them, so fields parsed from input and fields set by hand
         * are treated the same way in writeTo and computeSerializedSize.
         */
        public final Config setMode(int value) {
            hasMode = true;
            mode = value;
            return this;
        }

        /**
         * The string is stored as given, with no null check, unlike Request.addLabel and addTag,
         * which reject null.
         */
        public final Config setHost(String value) {
            hasHost = true;
            host = value;
            return this;
        }

        public final Config setPath(String value) {
            hasPath = true;
            path = value;
            return this;
        }

        public final Config setAgent(String value) {
            hasAgent = true;
            agent = value;
            return this;
        }

        public final Config setPort(int value) {
            hasPort = true;
            port = value;
            return this;
        }

        public final Config setRetries(int value) {
            hasRetries = true;
            retries = value;
            return this;
        }

        public final Config setTimeout(int value) {
            hasTimeout = true;
            timeout = value;
            return this;
        }

        public final Config setToken(String value) {
            hasToken = true;
            token = value;
            return this;
        }

        public final Config setRegion(String value) {
            hasRegion = true;
            region = value;
            return this;
        }

        public final Config setBucket(String value) {
            hasBucket = true;
            bucket = value;
            return this;
        }

        public final Config setKey(String value) {
            hasKey = true;
            key = value;
            return this;
        }

        public final Config setSecret(String value) {
            hasSecret = true;
            secret = value;
            return this;
        }

        public final Config setEndpoint(String value) {
            hasEndpoint = true;
            endpoint = value;
            return this;
        }

        /**
         * From here on the parameter shares the field's name, so this. is needed to assign the
         * field instead of the parameter; the behavior is the same as the setters above.
         */
        public final Config setPriority(int priority) {
            hasPriority = true;
            this.priority = priority;
            return this;
        }

        public final Config setScheme(String scheme) {
            hasScheme = true;
            this.scheme = scheme;
            return this;
        }

        public final Config setRealm(String realm) {
            hasRealm = true;
            this.realm = realm;
            return this;
        }

        public final Config setZone(String zone) {
            hasZone = true;
            this.zone = zone;
            return this;
        }

        /**
         * Takes a long to match the 64-bit read in case 144. The 64-bit width is kept from the
         * wire into this field.
         */
        public final Config setExpiry(long expiry) {
            hasExpiry = true;
            this.expiry = expiry;
            return this;
        }

        public final Config setLabel(String label) {
            hasLabel = true;
            this.label = label;
            return this;
        }

        public final Config setQuota(int quota) {
            hasQuota = true;
            this.quota = quota;
            return this;
        }

        public final Config setWindow(int window) {
            hasWindow = true;
            this.window = window;
            return this;
        }

        public final Config setOrigin(String origin) {
            hasOrigin = true;
            this.origin = origin;
            return this;
        }

        public final Config setPrefix(String prefix) {
            hasPrefix = true;
            this.prefix = prefix;
            return this;
        }

        public final Config setSuffix(String suffix) {
            hasSuffix = true;
            this.suffix = suffix;
            return this;
        }

        public final Config setAlias(String alias) {
            hasAlias = true;
            this.alias = alias;
            return this;
        }

        public final Config setSalt(String salt) {
            hasSalt = true;
            this.salt = salt;
            return this;
        }

        public final Config setNonce(String nonce) {
            hasNonce = true;
            this.nonce = nonce;
            return this;
        }

        public final Config setSecure(boolean secure) {
            hasSecure = true;
            this.secure = secure;
            return this;
        }

        /**
         * mergeFrom passes the double rebuilt from the fixed64 bits of tag 233; a hand call stores
         * the value directly.
         */
        public final Config setRatio(double ratio) {
            hasRatio = true;
            this.ratio = ratio;
            return this;
        }

        public final Config setFactor(double factor) {
            hasFactor = true;
            this.factor = factor;
            return this;
        }

        public final Config setCert(String cert) {
            hasCert = true;
            this.cert = cert;
            return this;
        }

        public final Config setVerbose(boolean verbose) {
            hasVerbose = true;
            this.verbose = verbose;
            return this;
        }

        /**
         * Replaces the EMPTY default with the given bytes and marks the field present, so writeTo
         * will emit field 33.
         */
        public final Config setExtra(ByteStringUtil extra) {
            hasExtra = true;
            this.extra = extra;
            return this;
        }

        /**
         * Writes each flagged field with its field number, 1 through 33 in ascending order,
         * matching the numbers mergeFrom decodes from its tags. For example, ratio goes out as
         * field 29, which a reader sees as tag 233. Unflagged fields produce no bytes at all.
         */
        @Override
        public final void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasMode) {
                output.a(1, mode);
            }
            if (hasHost) {
                output.a(2, host);
            }
            if (hasPath) {
                output.a(3, path);
            }
            if (hasAgent) {
                output.a(4, agent);
            }
            if (hasPort) {
                output.a(5, port);
            }
            if (hasRetries) {
                output.a(6, retries);
            }
            if (hasTimeout) {
                output.a(7, timeout);
            }
            if (hasToken) {
                output.a(8, token);
            }
            if (hasRegion) {
                output.a(9, region);
            }
            if (hasBucket) {
                output.a(10, bucket);
            }
            if (hasKey) {
                output.a(11, key);
            }
            if (hasSecret) {
                output.a(12, secret);
            }
            if (hasEndpoint) {
                output.a(13, endpoint);
            }
            if (hasPriority) {
                output.a(14, priority);
            }
            if (hasScheme) {
                output.a(15, scheme);
            }
            if (hasRealm) {
                output.a(16, realm);
            }
            if (hasZone) {
                output.a(17, zone);
            }
            if (hasExpiry) {
                output.a(18, expiry);
            }
            if (hasLabel) {
                output.a(19, label);
            }
            if (hasQuota) {
                output.a(20, quota);
            }
            if (hasWindow) {
                output.a(21, window);
            }
            if (hasOrigin) {
                output.a(22, origin);
            }
            if (hasPrefix) {
                output.a(23, prefix);
            }
            if (hasSuffix) {
                output.a(24, suffix);
            }
            if (hasAlias) {
                output.a(25, alias);
            }
            if (hasSalt) {
                output.a(26, salt);
            }
            if (hasNonce) {
                output.a(27, nonce);
            }
            if (hasSecure) {
                // secure is written as field 28, matching the varint tag 224 that mergeFrom reads.
                output.a(28, secure);
            }
            if (hasRatio) {
                // ratio and factor (fields 29 and 30) match the fixed64 tags 233 and 241 decoded
                // in mergeFrom.
                output.a(29, ratio);
            }
            if (hasFactor) {
                output.a(30, factor);
            }
            if (hasCert) {
                output.a(31, cert);
            }
            if (hasVerbose) {
                output.a(32, verbose);
            }
            if (hasExtra) {
                output.a(33, extra);
            }
        }

        /**
         * Computes the size lazily. The first call, with cachedSize still -1, runs
         * computeSerializedSize; later calls return the stored number. No setter resets
         * cachedSize, so only a direct computeSerializedSize call recalculates it.
         */
        @Override
        public final int getSerializedSize() {
            if (cachedSize < 0) {
                computeSerializedSize();
            }
            return cachedSize;
        }

        /**
         * Adds up a term for each flagged field in the same field order as writeTo, stores the
         * total in cachedSize and returns it. An object with no flagged fields has size 0.
         */
        @Override
        public final int computeSerializedSize() {
            int size = 0;
            if (hasMode) size += CodedOutputStreamMicro.b(1, mode);
            if (hasHost) size += CodedOutputStreamMicro.b(2, host);
            if (hasPath) size += CodedOutputStreamMicro.b(3, path);
            if (hasAgent) size += CodedOutputStreamMicro.b(4, agent);
            if (hasPort) size += CodedOutputStreamMicro.b(5, port);
            if (hasRetries) size += CodedOutputStreamMicro.b(6, retries);
            if (hasTimeout) size += CodedOutputStreamMicro.b(7, timeout);
            if (hasToken) size += CodedOutputStreamMicro.b(8, token);
            if (hasRegion) size += CodedOutputStreamMicro.b(9, region);
            if (hasBucket) size += CodedOutputStreamMicro.b(10, bucket);
            if (hasKey) size += CodedOutputStreamMicro.b(11, key);
            if (hasSecret) size += CodedOutputStreamMicro.b(12, secret);
            if (hasEndpoint) size += CodedOutputStreamMicro.b(13, endpoint);
            if (hasPriority) size += CodedOutputStreamMicro.b(14, priority);
            if (hasScheme) size += CodedOutputStreamMicro.b(15, scheme);
            if (hasRealm) size += CodedOutputStreamMicro.b(16, realm);
            if (hasZone) size += CodedOutputStreamMicro.b(17, zone);
            if (hasExpiry) size += CodedOutputStreamMicro.b(18, expiry);
            if (hasLabel) size += CodedOutputStreamMicro.b(19, label);
            if (hasQuota) size += CodedOutputStreamMicro.b(20, quota);
            if (hasWindow) size += CodedOutputStreamMicro.b(21, window);
            if (hasOrigin) size += CodedOutputStreamMicro.b(22, origin);
            if (hasPrefix) size += CodedOutputStreamMicro.b(23, prefix);
            if (hasSuffix) size += CodedOutputStreamMicro.b(24, suffix);
            if (hasAlias) size += CodedOutputStreamMicro.b(25, alias);
            if (hasSalt) size += CodedOutputStreamMicro.b(26, salt);
            if (hasNonce) size += CodedOutputStreamMicro.b(27, nonce);
            // The + 1 is the payload of a bool, which protobuf encodes as a one-byte varint
            // holding 0 or 1. The other term depends only on the field number 28.
            if (hasSecure) size += CodedOutputStreamMicro.b(28) + 1;
            // The + 8 is the fixed eight-byte payload of a double. ratio always costs the same
            // bytes whatever its value; factor on the next line does the same.
            if (hasRatio) size += CodedOutputStreamMicro.b(29) + 8;
            if (hasFactor) size += CodedOutputStreamMicro.b(30) + 8;
            if (hasCert) size += CodedOutputStreamMicro.b(31, cert);
            if (hasVerbose) size += CodedOutputStreamMicro.b(32) + 1;
            if (hasExtra) size += CodedOutputStreamMicro.b(33, extra);
            // The total is stored so that getSerializedSize can return it later without walking
            // the fields again.
            cachedSize = size;
            return size;
        }
    }

    /**
     * Message of 18 optional string, bool and int fields numbered 1 to 18, built the same way as
     * Config: a value plus a has flag per field, fluent setters, and a size that is cached after
     * the first computation.
     */
    public static final class Options extends MicroMessage {

        private String name = "";
        private boolean hasName = false;

        private boolean enabled = false;
        private boolean hasEnabled = false;

        private String host = "";
        private boolean hasHost = false;

        private String path = "";
        private boolean hasPath = false;

        private String version = "";
        private boolean hasVersion = false;

        private String locale = "";
        private boolean hasLocale = false;

        private int limit = 0;
        private boolean hasLimit = false;

        private String tag = "";
        private boolean hasTag = false;

        private boolean active = false;
        private boolean hasActive = false;

        private boolean visible = false;
        private boolean hasVisible = false;

        private boolean locked = false;
        private boolean hasLocked = false;

        private boolean dirty = false;
        private boolean hasDirty = false;

        private String note = "";
        private boolean hasNote = false;

        private String title = "";
        private boolean hasTitle = false;

        private String summary = "";
        private boolean hasSummary = false;

        private String icon = "";
        private boolean hasIcon = false;

        private String banner = "";
        private boolean hasBanner = false;

        private String thumb = "";
        private boolean hasThumb = false;

        /**
         * -1 means the size has not been computed yet, the same convention as in Config.
         */
        private int cachedSize = -1;

        /**
         * Uses the same tag loop as Config.mergeFrom, with its own numbering: 10 is field 1 (name)
         * as length-delimited, 16 is field 2 (enabled) as a varint bool, and 56 is field 7 (limit)
         * as a varint int32.
         */
        @Override
        public final MicroMessage mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;

                    case 10:
                        setName(input.readString());
                        break;
                    case 16:
                        setEnabled(input.readBool());
                        break;
                    case 26:
                        setHost(input.readString());
                        break;
                    case 34:
                        setPath(input.readString());
                        break;
                    case 42:
                        setVersion(input.readString());
                        break;
                    case 50:
                        setLocale(input.readString());
                        break;
                    case 56:
                        setLimit(input.readInt32());
                        break;
                    case 66:
                        setTag(input.readString());
                        break;
                    // 72, 80, 88 and 96 are fields 9 to 12 as varints (for example 9 << 3 | 0 =
                    // 72), the four bool flags active, visible, locked and dirty.
                    case 72:
                        setActive(input.readBool());
                        break;
                    case 80:
                        setVisible(input.readBool());
                        break;
                    case 88:
                        setLocked(input.readBool());
                        break;
                    case 96:
                        setDirty(input.readBool());
                        break;
                    case 106:
                        setNote(input.readString());
                        break;
                    case 114:
                        setTitle(input.readString());
                        break;
                    case 122:
                        setSummary(input.readString());
                        break;
                    // 130, 138 and 146 are fields 16, 17 and 18 as length-delimited; all are 128
                    // or more, so each tag takes two bytes.
                    case 130:
                        setIcon(input.readString());
                        break;
                    case 138:
                        setBanner(input.readString());
                        break;
                    case 146:
                        setThumb(input.readString());
                        break;

                    // Unknown tags and mismatched wire types are skipped; if skipField returns
                    // false, parsing stops and returns the message read so far.
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                        continue;
                }
            }
        }

        /**
         * Setters set the has flag and then the value, and return this. Calling one twice keeps
         * the second value, which is also what mergeFrom does when a field repeats in the input.
         */
        public final Options setName(String value) {
            hasName = true;
            name = value;
            return this;
        }

        public final Options setEnabled(boolean value) {
            hasEnabled = true;
            enabled = value;
            return this;
        }

        public final Options setHost(String value) {
            hasHost = true;
            host = value;
            return this;
        }

        public final Options setPath(String value) {
            hasPath = true;
            path = value;
            return this;
        }

        public final Options setVersion(String value) {
            hasVersion = true;
            version = value;
            return this;
        }

        public final Options setLocale(String value) {
            hasLocale = true;
            locale = value;
            return this;
        }

        public final Options setLimit(int value) {
            hasLimit = true;
            limit = value;
            return this;
        }

        public final Options setTag(String value) {
            hasTag = true;
            tag = value;
            return this;
        }

        public final Options setActive(boolean value) {
            hasActive = true;
            active = value;
            return this;
        }

        public final Options setVisible(boolean value) {
            hasVisible = true;
            visible = value;
            return this;
        }

        public final Options setLocked(boolean value) {
            hasLocked = true;
            locked = value;
            return this;
        }

        public final Options setDirty(boolean value) {
            hasDirty = true;
            dirty = value;
            return this;
        }

        public final Options setNote(String value) {
            hasNote = true;
            note = value;
            return this;
        }

        public final Options setTitle(String value) {
            hasTitle = true;
            title = value;
            return this;
        }

        public final Options setSummary(String value) {
            hasSummary = true;
            summary = value;
            return this;
        }

        public final Options setIcon(String value) {
            hasIcon = true;
            icon = value;
            return this;
        }

        public final Options setBanner(String value) {
            hasBanner = true;
            banner = value;
            return this;
        }

        public final Options setThumb(String value) {
            hasThumb = true;
            thumb = value;
            return this;
        }

        /**
         * Emits the flagged fields as numbers 1 to 18 in order. The numbers line up with the
         * mergeFrom tags: tag = number << 3 | wire type.
         */
        @Override
        public final void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasName) {
                output.a(1, name);
            }
            if (hasEnabled) {
                output.a(2, enabled);
            }
            if (hasHost) {
                output.a(3, host);
            }
            if (hasPath) {
                output.a(4, path);
            }
            if (hasVersion) {
                output.a(5, version);
            }
            if (hasLocale) {
                output.a(6, locale);
            }
            if (hasLimit) {
                output.a(7, limit);
            }
            if (hasTag) {
                output.a(8, tag);
            }
            if (hasActive) {
                output.a(9, active);
            }
            if (hasVisible) {
                output.a(10, visible);
            }
            if (hasLocked) {
                output.a(11, locked);
            }
            if (hasDirty) {
                output.a(12, dirty);
            }
            if (hasNote) {
                output.a(13, note);
            }
            if (hasTitle) {
                output.a(14, title);
            }
            if (hasSummary) {
                output.a(15, summary);
            }
            if (hasIcon) {
                output.a(16, icon);
            }
            if (hasBanner) {
                output.a(17, banner);
            }
            if (hasThumb) {
                output.a(18, thumb);
            }
        }

        /**
         * Returns the cached size, computing it only while cachedSize is still negative.
         */
        @Override
        public final int getSerializedSize() {
            if (cachedSize < 0) {
                computeSerializedSize();
            }
            return cachedSize;
        }

        /**
         * Sums a term per flagged field, stores the total in cachedSize and returns it.
         */
        @Override
        public final int computeSerializedSize() {
            int size = 0;
            if (hasName) size += CodedOutputStreamMicro.b(1, name);
            // enabled is a bool, so its payload is the fixed one byte added here. The same + 1
            // appears for fields 9 to 12 below.
            if (hasEnabled) size += CodedOutputStreamMicro.b(2) + 1;
            if (hasHost) size += CodedOutputStreamMicro.b(3, host);
            if (hasPath) size += CodedOutputStreamMicro.b(4, path);
            if (hasVersion) size += CodedOutputStreamMicro.b(5, version);
            if (hasLocale) size += CodedOutputStreamMicro.b(6, locale);
            if (hasLimit) size += CodedOutputStreamMicro.b(7, limit);
            if (hasTag) size += CodedOutputStreamMicro.b(8, tag);
            if (hasActive) size += CodedOutputStreamMicro.b(9) + 1;
            if (hasVisible) size += CodedOutputStreamMicro.b(10) + 1;
            if (hasLocked) size += CodedOutputStreamMicro.b(11) + 1;
            if (hasDirty) size += CodedOutputStreamMicro.b(12) + 1;
            if (hasNote) size += CodedOutputStreamMicro.b(13, note);
            if (hasTitle) size += CodedOutputStreamMicro.b(14, title);
            if (hasSummary) size += CodedOutputStreamMicro.b(15, summary);
            if (hasIcon) size += CodedOutputStreamMicro.b(16, icon);
            if (hasBanner) size += CodedOutputStreamMicro.b(17, banner);
            if (hasThumb) size += CodedOutputStreamMicro.b(18, thumb);
            cachedSize = size;
            return size;
        }
    }

    /**
     * Message of six optional string fields numbered 1 to 6; each tag is the field number times 8
     * plus 2, giving 10, 18, 26, 34, 42 and 50.
     */
    public static final class Contact extends MicroMessage {

        private String name = "";
        private boolean hasName = false;

        private String email = "";
        private boolean hasEmail = false;

        private String phone = "";
        private boolean hasPhone = false;

        private String street = "";
        private boolean hasStreet = false;

        private String city = "";
        private boolean hasCity = false;

        private String zip = "";
        private boolean hasZip = false;

        /**
         * -1 means not yet computed, the same as in the other messages.
         */
        private int cachedSize = -1;

        /**
         * Handles only the six length-delimited tags; anything else is passed to skipField, and
         * parsing stops early if that returns false.
         */
        @Override
        public final MicroMessage mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;

                    case 10:
                        setName(input.readString());
                        break;
                    case 18:
                        setEmail(input.readString());
                        break;
                    case 26:
                        setPhone(input.readString());
                        break;
                    case 34:
                        setStreet(input.readString());
                        break;
                    case 42:
                        setCity(input.readString());
                        break;
                    case 50:
                        setZip(input.readString());
                        break;

                    default:
                        // A false result from skipField ends parsing and returns the Contact with
                        // the fields read so far.
                        if (!input.skipField(tag)) {
                            return this;
                        }
                        continue;
                }
            }
        }

        /**
         * The setters follow the same pattern as in Config: set the flag, store the value, return
         * this.
         */
        public final Contact setName(String value) {
            hasName = true;
            name = value;
            return this;
        }

        public final Contact setEmail(String value) {
            hasEmail = true;
            email = value;
            return this;
        }

        public final Contact setPhone(String value) {
            hasPhone = true;
            phone = value;
            return this;
        }

        public final Contact setStreet(String value) {
            hasStreet = true;
            street = value;
            return this;
        }

        public final Contact setCity(String value) {
            hasCity = true;
            city = value;
            return this;
        }

        public final Contact setZip(String value) {
            hasZip = true;
            zip = value;
            return this;
        }

        /**
         * Writes flagged fields as numbers 1 to 6 in order; a Contact with no flagged field writes
         * nothing.
         */
        @Override
        public final void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasName) {
                output.a(1, name);
            }
            if (hasEmail) {
                output.a(2, email);
            }
            if (hasPhone) {
                output.a(3, phone);
            }
            if (hasStreet) {
                output.a(4, street);
            }
            if (hasCity) {
                output.a(5, city);
            }
            if (hasZip) {
                output.a(6, zip);
            }
        }

        /**
         * Lazy size: computed once while cachedSize is negative, then returned from the cache.
         */
        @Override
        public final int getSerializedSize() {
            if (cachedSize < 0) {
                computeSerializedSize();
            }
            return cachedSize;
        }

        /**
         * Adds a term per flagged string field, stores the total and returns it.
         */
        @Override
        public final int computeSerializedSize() {
            int size = 0;
            if (hasName) size += CodedOutputStreamMicro.b(1, name);
            if (hasEmail) size += CodedOutputStreamMicro.b(2, email);
            if (hasPhone) size += CodedOutputStreamMicro.b(3, phone);
            if (hasStreet) size += CodedOutputStreamMicro.b(4, street);
            if (hasCity) size += CodedOutputStreamMicro.b(5, city);
            if (hasZip) size += CodedOutputStreamMicro.b(6, zip);
            cachedSize = size;
            return size;
        }
    }

    /**
     * Top-level message holding three nested messages (head, body, tail as fields 1 to 3), two
     * repeated string lists (fields 4 and 6), an id string (field 5) and an int level (field 7).
     */
    public static final class Request extends MicroMessage {

        /**
         * Starts as null with hasHead false. writeTo and computeSerializedSize read head only when
         * hasHead is true, so the null default is never touched on those paths.
         */
        private Options head = null;
        private boolean hasHead = false;

        private Config body = null;
        private boolean hasBody = false;

        private Contact tail = null;
        private boolean hasTail = false;

        /**
         * Starts as the shared immutable empty list. addLabel swaps in an ArrayList before the
         * first add, because adding to Collections.emptyList() throws
         * UnsupportedOperationException.
         */
        private List<String> labels = Collections.emptyList();

        private String id = "";
        private boolean hasId = false;

        private List<String> tags = Collections.emptyList();

        private int level = 0;
        private boolean hasLevel = false;

        private int cachedSize = -1;

        /**
         * Reads the same tag loop as the other messages. Nested messages are read into fresh
         * instances, and repeated strings are appended in input order.
         */
        @Override
        public final MicroMessage mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;

                    // 10 is field 1 as length-delimited. A new Options is filled by readMessage
                    // and then stored, so a second field-1 entry in the input replaces the earlier
                    // head as a whole rather than merging into it.
                    case 10:
                        Options options = new Options();
                        input.readMessage(options);
                        setHead(options);
                        break;

                    // 18 is field 2, the Config body, handled like head: a fresh object on each
                    // occurrence, with the last one kept.
                    case 18:
                        Config config = new Config();
                        input.readMessage(config);
                        setBody(config);
                        break;

                    // 26 is field 3, the Contact tail, also replaced on each occurrence.
                    case 26:
                        Contact contact = new Contact();
                        input.readMessage(contact);
                        setTail(contact);
                        break;

                    // 34 is field 4 as length-delimited. Each occurrence appends one label, so
                    // three field-4 entries give a list of three in their input order.
                    case 34:
                        addLabel(input.readString());
                        break;

                    case 42:
                        setId(input.readString());
                        break;

                    // 50 is field 6; as with labels, each occurrence appends to tags rather than
                    // replacing it.
                    case 50:
                        addTag(input.readString());
                        break;

                    // 56 is field 7 as a varint, read as int32 for level.
                    case 56:
                        setLevel(input.readInt32());
                        break;

                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                        continue;
                }
            }
        }

        /**
         * Stores the given Options reference and flags it, with no null check. mergeFrom always
         * passes a freshly parsed object.
         */
        public final Request setHead(Options value) {
            hasHead = true;
            head = value;
            return this;
        }

        public final Request setBody(Config value) {
            hasBody = true;
            body = value;
            return this;
        }

        public final Request setTail(Contact value) {
            hasTail = true;
            tail = value;
            return this;
        }

        /**
         * Rejects null before the list is touched, so a failed call leaves labels exactly as it
         * was. The isEmpty test finds the shared empty list only before the first add: once an
         * ArrayList is created it gets an element at once and never becomes empty again.
         */
        public final Request addLabel(String value) {
            if (value == null) throw new NullPointerException();
            if (labels.isEmpty()) {
                labels = new ArrayList<>();
            }
            labels.add(value);
            return this;
        }

        public final Request setId(String value) {
            hasId = true;
            id = value;
            return this;
        }

        /**
         * Works the same way as addLabel, but for the tags list, field 6.
         */
        public final Request addTag(String value) {
            if (value == null) throw new NullPointerException();
            if (tags.isEmpty()) {
                tags = new ArrayList<>();
            }
            tags.add(value);
            return this;
        }

        public final Request setLevel(int value) {
            hasLevel = true;
            level = value;
            return this;
        }

        /**
         * Writes fields in number order: the flagged nested messages 1 to 3, then one field-4
         * entry per label, then id, then one field-6 entry per tag, then level. An empty list
         * writes nothing.
         */
        @Override
        public final void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasHead) {
                output.a(1, head);
            }
            if (hasBody) {
                output.a(2, body);
            }
            if (hasTail) {
                output.a(3, tail);
            }
            for (String i : labels) {
                output.a(4, i);
            }
            if (hasId) {
                output.a(5, id);
            }
            for (String j : tags) {
                output.a(6, j);
            }
            if (hasLevel) {
                output.a(7, level);
            }
        }

        /**
         * Returns the cached size, computing it on the first call while cachedSize is still -1.
         */
        @Override
        public final int getSerializedSize() {
            if (cachedSize < 0) {
                computeSerializedSize();
            }
            return cachedSize;
        }

        /**
         * Sizes the nested messages, the flagged scalars and every list entry, then stores the
         * total in cachedSize.
         */
        @Override
        public final int computeSerializedSize() {
            int size = 0;
            if (hasHead) size += CodedOutputStreamMicro.b(1, head);
            if (hasBody) size += CodedOutputStreamMicro.b(2, body);
            if (hasTail) size += CodedOutputStreamMicro.b(3, tail);
            // Each label string is sized on its own here, and its tag bytes are added below. Wire
            // tag 34 (field 4) is under 128, so it takes one varint byte; three labels therefore
            // add 3 tag bytes on top of their string terms.
            for (String i : labels) {
                size += CodedOutputStreamMicro.a(i);
            }
            // one tag byte per repeated entry
            size += 1 * labels.size();
            if (hasId) size += CodedOutputStreamMicro.b(5, id);
            // Tags use field 6, wire tag 50, also under 128, so the one-byte-per-entry count on
            // the next line holds here too.
            for (String j : tags) {
                size += CodedOutputStreamMicro.a(j);
            }
            size += 1 * tags.size();
            if (hasLevel) size += CodedOutputStreamMicro.b(7, level);
            cachedSize = size;
            return size;
        }
    }

    /**
     * Message of six optional strings numbered 1 to 6, with public value fields and private has
     * flags. Only mergeFrom sets the flags, so assigning a public field directly leaves its flag
     * unchanged, and writeTo then emits it only if mergeFrom had flagged it.
     */
    public static final class Labels extends MicroMessage {

        public String title = "";
        private boolean hasTitle = false;

        public String subtitle = "";
        private boolean hasSubtitle = false;

        public String caption = "";
        private boolean hasCaption = false;

        public String footer = "";
        private boolean hasFooter = false;

        public String badge = "";
        private boolean hasBadge = false;

        public String note = "";
        private boolean hasNote = false;

        private int cachedSize = -1;

        /**
         * There are no setters, so each case assigns the field and raises its flag inline. Tags 10
         * to 50 in steps of 8 are fields 1 to 6 as length-delimited.
         */
        @Override
        public final MicroMessage mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;

                    case 10:
                        title = input.readString();
                        hasTitle = true;
                        break;

                    case 18:
                        subtitle = input.readString();
                        hasSubtitle = true;
                        break;

                    case 26:
                        caption = input.readString();
                        hasCaption = true;
                        break;

                    case 34:
                        footer = input.readString();
                        hasFooter = true;
                        break;

                    case 42:
                        badge = input.readString();
                        hasBadge = true;
                        break;

                    case 50:
                        note = input.readString();
                        hasNote = true;
                        break;

                    // Tags outside the six known ones are skipped, and parsing stops if skipField
                    // returns false.
                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                        continue;
                }
            }
        }

        /**
         * Emits only the fields whose flags mergeFrom raised, numbered 1 to 6.
         */
        @Override
        public final void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasTitle) {
                output.a(1, title);
            }
            if (hasSubtitle) {
                output.a(2, subtitle);
            }
            if (hasCaption) {
                output.a(3, caption);
            }
            if (hasFooter) {
                output.a(4, footer);
            }
            if (hasBadge) {
                output.a(5, badge);
            }
            if (hasNote) {
                output.a(6, note);
            }
        }

        /**
         * Cached size, computed once while cachedSize is negative.
         */
        @Override
        public final int getSerializedSize() {
            if (cachedSize < 0) {
                computeSerializedSize();
            }
            return cachedSize;
        }

        /**
         * Sums a term per flagged string and stores the total.
         */
        @Override
        public final int computeSerializedSize() {
            int size = 0;
            if (hasTitle) size += CodedOutputStreamMicro.b(1, title);
            if (hasSubtitle) size += CodedOutputStreamMicro.b(2, subtitle);
            if (hasCaption) size += CodedOutputStreamMicro.b(3, caption);
            if (hasFooter) size += CodedOutputStreamMicro.b(4, footer);
            if (hasBadge) size += CodedOutputStreamMicro.b(5, badge);
            if (hasNote) size += CodedOutputStreamMicro.b(6, note);
            cachedSize = size;
            return size;
        }
    }

    /**
     * Message of 21 fields mixing a repeated int list, bools, floats, strings, a repeated Labels
     * list, a long and three byte blobs. Values are public but their has flags are private and set
     * only in mergeFrom, so direct assignment does not make writeTo emit a field. opacity alone is
     * private, so only mergeFrom can give it a value.
     */
    public static final class Detail extends MicroMessage {

        /**
         * Repeated int field 1, starting as the immutable empty list and replaced by an ArrayList
         * on the first id read.
         */
        public List<Integer> ids = Collections.emptyList();

        public boolean visible = false;
        private boolean hasVisible = false;

        public float scale = 0F;
        private boolean hasScale = false;

        public boolean locked = false;
        private boolean hasLocked = false;

        public float offsetX = 0F;
        private boolean hasOffsetX = false;

        public float offsetY = 0F;
        private boolean hasOffsetY = false;

        public float offsetZ = 0F;
        private boolean hasOffsetZ = false;

        public String name = "";
        private boolean hasName = false;

        public String title = "";
        private boolean hasTitle = false;

        public String summary = "";
        private boolean hasSummary = false;

        /**
         * Repeated Labels field 11, swapped from the empty list to an ArrayList in the same way as
         * ids.
         */
        public List<Labels> parts = Collections.emptyList();

        public String kind = "";
        private boolean hasKind = false;

        public long timestamp = 0L;
        private boolean hasTimestamp = false;

        public String source = "";
        private boolean hasSource = false;

        /**
         * icon, banner and thumb default to ByteStringUtil.EMPTY and become present only when
         * their bytes fields are read.
         */
        public ByteStringUtil icon = ByteStringUtil.EMPTY;
        private boolean hasIcon = false;

        public ByteStringUtil banner = ByteStringUtil.EMPTY;
        private boolean hasBanner = false;

        public ByteStringUtil thumb = ByteStringUtil.EMPTY;
        private boolean hasThumb = false;

        public String hint = "";
        private boolean hasHint = false;

        public boolean enabled = false;
        private boolean hasEnabled = false;

        public boolean pinned = false;
        private boolean hasPinned = false;

        /**
         * Private like the has flags, and with no setter, so only tag 173 in mergeFrom sets it.
         */
        private float opacity = 0F;
        private boolean hasOpacity = false;

        private int cachedSize = -1;

        /**
         * Uses the same tag loop as the other messages, with fixed32 float fields alongside
         * varints and length-delimited fields.
         */
        @Override
        public final MicroMessage mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;

                    // 8 is field 1 as a varint; each occurrence appends one id. Only this
                    // one-value-per-tag form is read: the same field sent packed would arrive as
                    // tag 10, which has no case and is skipped.
                    case 8:
                        int id = input.readInt32();
                        if (ids.isEmpty()) {
                            ids = new ArrayList<>();
                        }
                        ids.add(id);
                        break;

                    case 16:
                        visible = input.readBool();
                        hasVisible = true;
                        break;

                    // 29 is field 3 with wire type 5 (3 << 3 | 5), a fixed 32-bit value turned
                    // into a float by Float.intBitsToFloat; for example, the bits 0x3F800000 give
                    // 1.0f.
                    case 29:
                        scale = Float.intBitsToFloat(input.readFixed32());
                        hasScale = true;
                        break;

                    case 32:
                        locked = input.readBool();
                        hasLocked = true;
                        break;

                    // 45, 53 and 61 are fields 5, 6 and 7 with wire type 5, the three float
                    // offsets.
                    case 45:
                        offsetX = Float.intBitsToFloat(input.readFixed32());
                        hasOffsetX = true;
                        break;

                    case 53:
                        offsetY = Float.intBitsToFloat(input.readFixed32());
                        hasOffsetY = true;
                        break;

                    case 61:
                        offsetZ = Float.intBitsToFloat(input.readFixed32());
                        hasOffsetZ = true;
                        break;

                    case 66:
                        name = input.readString();
                        hasName = true;
                        break;

                    case 74:
                        title = input.readString();
                        hasTitle = true;
                        break;

                    case 82:
                        summary = input.readString();
                        hasSummary = true;
                        break;

                    // 90 is field 11 as length-delimited. Each occurrence parses a new Labels and
                    // appends it, so nested entries keep their input order.
                    case 90:
                        Labels part = new Labels();
                        input.readMessage(part);
                        if (parts.isEmpty()) {
                            parts = new ArrayList<>();
                        }
                        parts.add(part);
                        break;

                    case 98:
                        kind = input.readString();
                        hasKind = true;
                        break;

                    // 104 is field 13 as a varint (13 << 3 | 0), read as int64 for timestamp.
                    case 104:
                        timestamp = input.readInt64();
                        hasTimestamp = true;
                        break;

                    case 114:
                        source = input.readString();
                        hasSource = true;
                        break;

                    // 122, 130 and 138 are fields 15, 16 and 17 as length-delimited, read as raw
                    // bytes.
                    case 122:
                        icon = input.readBytes();
                        hasIcon = true;
                        break;

                    case 130:
                        banner = input.readBytes();
                        hasBanner = true;
                        break;

                    case 138:
                        thumb = input.readBytes();
                        hasThumb = true;
                        break;

                    case 146:
                        hint = input.readString();
                        hasHint = true;
                        break;

                    // 152 and 160 are fields 19 and 20 as varints, the bools enabled and pinned.
                    case 152:
                        enabled = input.readBool();
                        hasEnabled = true;
                        break;

                    case 160:
                        pinned = input.readBool();
                        hasPinned = true;
                        break;

                    // 173 is field 21 with wire type 5 (21 << 3 | 5 = 168 + 5), a fixed32 float
                    // for opacity.
                    case 173:
                        opacity = Float.intBitsToFloat(input.readFixed32());
                        hasOpacity = true;
                        break;

                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                        continue;
                }
            }
        }

        /**
         * Writes every id as its own field-1 entry, then the flagged fields and each Labels part,
         * in field-number order 1 to 21.
         */
        @Override
        public final void writeTo(CodedOutputStreamMicro output) throws IOException {
            for (int i : ids) {
                output.a(1, i);
            }
            if (hasVisible) {
                output.a(2, visible);
            }
            if (hasScale) {
                output.a(3, scale);
            }
            if (hasLocked) {
                output.a(4, locked);
            }
            if (hasOffsetX) {
                output.a(5, offsetX);
            }
            if (hasOffsetY) {
                output.a(6, offsetY);
            }
            if (hasOffsetZ) {
                output.a(7, offsetZ);
            }
            if (hasName) {
                output.a(8, name);
            }
            if (hasTitle) {
                output.a(9, title);
            }
            if (hasSummary) {
                output.a(10, summary);
            }
            // One field-11 entry per Labels element, each written as a nested message in list
            // order.
            for (Labels j : parts) {
                output.a(11, j);
            }
            if (hasKind) {
                output.a(12, kind);
            }
            if (hasTimestamp) {
                output.a(13, timestamp);
            }
            if (hasSource) {
                output.a(14, source);
            }
            if (hasIcon) {
                output.a(15, icon);
            }
            if (hasBanner) {
                output.a(16, banner);
            }
            if (hasThumb) {
                output.a(17, thumb);
            }
            if (hasHint) {
                output.a(18, hint);
            }
            if (hasEnabled) {
                output.a(19, enabled);
            }
            if (hasPinned) {
                output.a(20, pinned);
            }
            if (hasOpacity) {
                output.a(21, opacity);
            }
        }

        /**
         * Returns the cached size, computing it only while cachedSize is negative.
         */
        @Override
        public final int getSerializedSize() {
            if (cachedSize < 0) {
                computeSerializedSize();
            }
            return cachedSize;
        }

        /**
         * Adds the ids and parts entry by entry and each flagged field once, then caches the
         * total.
         */
        @Override
        public final int computeSerializedSize() {
            int size = 0;
            // Tag 8 for field 1 is under 128, so each id costs one tag byte in addition to its
            // value term; ids [5, 7] add 2 tag bytes.
            for (int i : ids) {
                size += CodedOutputStreamMicro.a(i);
            }
            // one tag byte per repeated entry
            size += 1 * ids.size();
            if (hasVisible) size += CodedOutputStreamMicro.b(2) + 1;
            // The + 4 is the fixed four-byte payload of a float. scale, the three offsets and
            // opacity always cost this much, whatever their values.
            if (hasScale) size += CodedOutputStreamMicro.b(3) + 4;
            if (hasLocked) size += CodedOutputStreamMicro.b(4) + 1;
            if (hasOffsetX) size += CodedOutputStreamMicro.b(5) + 4;
            if (hasOffsetY) size += CodedOutputStreamMicro.b(6) + 4;
            if (hasOffsetZ) size += CodedOutputStreamMicro.b(7) + 4;
            if (hasName) size += CodedOutputStreamMicro.b(8, name);
            if (hasTitle) size += CodedOutputStreamMicro.b(9, title);
            if (hasSummary) size += CodedOutputStreamMicro.b(10, summary);
            // Each Labels part is sized as its own field-11 entry, matching the writeTo loop one
            // for one.
            for (Labels j : parts) {
                size += CodedOutputStreamMicro.b(11, j);
            }
            if (hasKind) size += CodedOutputStreamMicro.b(12, kind);
            if (hasTimestamp) size += CodedOutputStreamMicro.b(13, timestamp);
            if (hasSource) size += CodedOutputStreamMicro.b(14, source);
            if (hasIcon) size += CodedOutputStreamMicro.b(15, icon);
            if (hasBanner) size += CodedOutputStreamMicro.b(16, banner);
            if (hasThumb) size += CodedOutputStreamMicro.b(17, thumb);
            if (hasHint) size += CodedOutputStreamMicro.b(18, hint);
            if (hasEnabled) size += CodedOutputStreamMicro.b(19) + 1;
            if (hasPinned) size += CodedOutputStreamMicro.b(20) + 1;
            if (hasOpacity) size += CodedOutputStreamMicro.b(21) + 4;
            cachedSize = size;
            return size;
        }
    }

    /**
     * Message holding a count, a label, two floats and four separate lists of Detail (fields 2, 3,
     * 4 and 6). The lists are kept apart by field number alone, so a Detail read from field 3
     * always lands in notes.
     */
    public static final class Summary extends MicroMessage {

        public int count = 0;
        private boolean hasCount = false;

        public List<Detail> entries = Collections.emptyList();

        public List<Detail> notes = Collections.emptyList();

        public List<Detail> tags = Collections.emptyList();

        /**
         * Private, like its has flag, so label can be set only by tag 42 in mergeFrom.
         */
        private String label = "";
        private boolean hasLabel = false;

        public List<Detail> extras = Collections.emptyList();

        public float ratio = 0F;
        private boolean hasRatio = false;

        public float weight = 0F;
        private boolean hasWeight = false;

        private int cachedSize = -1;

        /**
         * Uses the same tag loop as the other messages. Each Detail field is parsed into a fresh
         * object and appended to the list chosen by its tag.
         */
        @Override
        public final MicroMessage mergeFrom(ProtoReader input) {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;

                    // 8 is field 1 as a varint, read as int32 for count.
                    case 8:
                        count = input.readInt32();
                        hasCount = true;
                        break;

                    // 18 is field 2. The new Detail is parsed fully by readMessage before the list
                    // is swapped from the shared empty list and the element appended.
                    case 18:
                        Detail entryDetail = new Detail();
                        input.readMessage(entryDetail);
                        if (entries.isEmpty()) {
                            entries = new ArrayList<>();
                        }
                        entries.add(entryDetail);
                        break;

                    // 26 is field 3, appended to notes.
                    case 26:
                        Detail noteDetail = new Detail();
                        input.readMessage(noteDetail);
                        if (notes.isEmpty()) {
                            notes = new ArrayList<>();
                        }
                        notes.add(noteDetail);
                        break;

                    // 34 is field 4, appended to tags.
                    case 34:
                        Detail tagDetail = new Detail();
                        input.readMessage(tagDetail);
                        if (tags.isEmpty()) {
                            tags = new ArrayList<>();
                        }
                        tags.add(tagDetail);
                        break;

                    case 42:
                        label = input.readString();
                        hasLabel = true;
                        break;

                    // 50 is field 6, appended to extras; field 5 (tag 42, just above) is the label
                    // string that sits between the lists.
                    case 50:
                        Detail extraDetail = new Detail();
                        input.readMessage(extraDetail);
                        if (extras.isEmpty()) {
                            extras = new ArrayList<>();
                        }
                        extras.add(extraDetail);
                        break;

                    // 61 is field 7 and 69 is field 8, both wire type 5, decoded as floats for
                    // ratio and weight.
                    case 61:
                        ratio = Float.intBitsToFloat(input.readFixed32());
                        hasRatio = true;
                        break;

                    case 69:
                        weight = Float.intBitsToFloat(input.readFixed32());
                        hasWeight = true;
                        break;

                    default:
                        if (!input.skipField(tag)) {
                            return this;
                        }
                        continue;
                }
            }
        }

        /**
         * Writes count, then the entries, notes and tags lists, then label, extras and the two
         * floats, so the output follows field numbers 1 to 8 in order.
         */
        @Override
        public final void writeTo(CodedOutputStreamMicro output) throws IOException {
            if (hasCount) {
                output.a(1, count);
            }
            for (Detail i : entries) {
                output.a(2, i);
            }
            for (Detail j : notes) {
                output.a(3, j);
            }
            for (Detail k : tags) {
                output.a(4, k);
            }
            if (hasLabel) {
                output.a(5, label);
            }
            for (Detail l : extras) {
                output.a(6, l);
            }
            if (hasRatio) {
                output.a(7, ratio);
            }
            if (hasWeight) {
                output.a(8, weight);
            }
        }

        /**
         * Cached size, computed once while cachedSize is negative.
         */
        @Override
        public final int getSerializedSize() {
            if (cachedSize < 0) {
                computeSerializedSize();
            }
            return cachedSize;
        }

        /**
         * Sizes each Detail of the four lists under its own field number and adds the flagged
         * scalars, then stores the total.
         */
        @Override
        public final int computeSerializedSize() {
            int size = 0;
            if (hasCount) size += CodedOutputStreamMicro.b(1, count);
            for (Detail i : entries) {
                size += CodedOutputStreamMicro.b(2, i);
            }
            for (Detail j : notes) {
                size += CodedOutputStreamMicro.b(3, j);
            }
            for (Detail k : tags) {
                size += CodedOutputStreamMicro.b(4, k);
            }
            if (hasLabel) size += CodedOutputStreamMicro.b(5, label);
            for (Detail l : extras) {
                size += CodedOutputStreamMicro.b(6, l);
            }
            // ratio and weight are floats, so each adds a fixed four-byte payload.
            if (hasRatio) size += CodedOutputStreamMicro.b(7) + 4;
            if (hasWeight) size += CodedOutputStreamMicro.b(8) + 4;
            cachedSize = size;
            return size;
        }
    }
}

package ad.policy;

import java.nio.charset.Charset;

/**
 * AES in ECB mode, one 16-byte block after another, no padding of its own (the callers pad with
 * spaces). The state is column-major: byte i is row i % 4 of column i / 4.
 * <p>
 * roundKeys holds the key schedule in decryption order: roundKeys[0] is the last round key of
 * the encryption and roundKeys[rounds] the cipher key itself, as ApiUrlResolver's inline
 * decryption reads them. encryptBlock walks them from the top.
 */
public final class AesCipher {
    /**
     * Row r of column c is taken from column c + r. Example: buffer[1] (row 1, column 0) reads
     * state[5] (row 1, column 1).
     */
    static final int[] ROW_SHIFTS = {0, 1, 2, 3};
    static final byte[] SBOX = new byte[256];
    static final byte[] INV_SBOX = new byte[256];
    /**
     * ISO-8859-1 maps each char 0..255 to one byte and back, so any byte array survives a trip
     * through String.
     */
    private static final Charset CHARSET = Charset.forName("ISO-8859-1");

    String mode;
    byte[][] roundKeys;
    int rounds;

    static {
        // S-box: the multiplicative inverse in GF(2^8), then the affine transform.
        for (int i = 0; i < 256; i++) {
            int inverse = 0;
            // 0 has no inverse and keeps 0, so SBOX[0] works out to 0x63.
            for (int j = 1; j < 256 && i != 0; j++) {
                if (gfMultiply(i, (byte) j) == 1) {
                    inverse = j;
                    break;
                }
            }
            int s = inverse;
            for (int shift = 1; shift < 5; shift++) {
                // XORs in rotations of the inverse by 1 to 4 bits; the mask keeps each one within
                // a byte.
                s ^= ((inverse << shift) | (inverse >>> (8 - shift))) & 0xff;
            }
            s ^= 0x63;
            SBOX[i] = (byte) s;
            // INV_SBOX is complete only because SBOX maps the 256 values one to one.
            INV_SBOX[s] = (byte) i;
        }
    }

    /**
     * The key bytes of a key written as hex text: its characters, so 16 hex digits make an
     * AES-128 key.
     */
    static byte[] parseHexKey(String hex) {
        // The text is not hex-decoded: 32 hex digits give 32 bytes, which makes an AES-256 key.
        return stringToBytes(hex);
    }

    /**
     * Expands the cipher key (16, 24 or 32 bytes) into rounds + 1 round keys, stored in
     * decryption order.
     */
    void setRoundKeys(byte[] key) {
        int words = key.length / 4;
        // Example: a 16-byte key gives words 4, rounds 10 and a 176-byte schedule.
        rounds = words + 6;
        byte[] schedule = new byte[16 * (rounds + 1)];
        System.arraycopy(key, 0, schedule, 0, key.length);
        int rcon = 1;
        for (int i = words; i < 4 * (rounds + 1); i++) {
            byte[] temp = new byte[4];
            System.arraycopy(schedule, (i - 1) * 4, temp, 0, 4);
            // Every words-th word is rotated and substituted, and rcon is mixed into its first
            // byte.
            if (i % words == 0) {
                byte first = temp[0];
                temp[0] = (byte) (SBOX[temp[1] & 0xff] ^ rcon);
                temp[1] = SBOX[temp[2] & 0xff];
                temp[2] = SBOX[temp[3] & 0xff];
                temp[3] = SBOX[first & 0xff];
                // rcon runs 1, 2, 4 up to 0x80, then becomes 0x1b after reduction.
                rcon = gfMultiply(2, (byte) rcon);
            } else if (words > 6 && i % words == 4) {
                for (int j = 0; j < 4; j++) {
                    temp[j] = SBOX[temp[j] & 0xff];
                }
            }
            for (int j = 0; j < 4; j++) {
                schedule[i * 4 + j] = (byte) (schedule[(i - words) * 4 + j] ^ temp[j]);
            }
        }
        roundKeys = new byte[rounds + 1][16];
        for (int round = 0; round <= rounds; round++) {
            // Stored reversed, so roundKeys[0] is the last schedule entry.
            System.arraycopy(schedule, 16 * round, roundKeys[rounds - round], 0, 16);
        }
    }

    /**
     * Multiplies b by factor in GF(2^8) (modulus x^8 + x^4 + x^3 + x + 1); 0..255.
     */
    static int gfMultiply(int factor, byte b) {
        int a = b & 0xff;
        int product = 0;
        while (factor != 0) {
            if ((factor & 1) != 0) {
                product ^= a;
            }
            a <<= 1;
            if ((a & 0x100) != 0) {
                a ^= 0x11b;
            }
            factor >>>= 1;
        }
        return product;
    }

    static String bytesToString(byte[] bytes) {
        return new String(bytes, CHARSET);
    }

    static byte[] stringToBytes(String text) {
        return text.getBytes(CHARSET);
    }

    /**
     * Encrypts each whole 16-byte block of data (ECB); a short last block is padded with spaces.
     */
    byte[] encryptBlock(byte[] data) {
        // Rounds up to whole blocks. Example: 20 bytes give 32, and empty data gives an empty
        // result.
        byte[] result = new byte[(data.length + 15) / 16 * 16];
        for (int offset = 0; offset < result.length; offset += 16) {
            byte[] state = new byte[16];
            byte[] buffer = new byte[16];
            for (int i = 0; i < 16; i++) {
                byte plain = offset + i < data.length ? data[offset + i] : (byte) ' ';
                state[i] = (byte) (plain ^ roundKeys[rounds][i]);
            }
            for (int round = 1; round <= rounds; round++) {
                byte[] roundKey = roundKeys[rounds - round];
                for (int i = 0; i < 16; i++) {
                    buffer[i] = SBOX[state[(i + ROW_SHIFTS[i % 4] * 4) % 16] & 0xff];
                }
                for (int col = 0; col < 4; col++) {
                    int base = col * 4;
                    for (int row = 0; row < 4; row++) {
                        int mixed = buffer[base + row] & 0xff;
                        // The final round skips MixColumns.
                        if (round < rounds) {
                            // MixColumns: each byte becomes 2·a0 ^ 3·a1 ^ a2 ^ a3 of its column,
                            // counted from its own row.
                            mixed = gfMultiply(2, buffer[base + row]) ^ gfMultiply(3, buffer[base + (row + 1) % 4])
                                    ^ (buffer[base + (row + 2) % 4] & 0xff) ^ (buffer[base + (row + 3) % 4] & 0xff);
                        }
                        state[base + row] = (byte) (mixed ^ roundKey[base + row]);
                    }
                }
            }
            System.arraycopy(state, 0, result, offset, 16);
        }
        return result;
    }
}

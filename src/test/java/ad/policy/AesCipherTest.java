package ad.policy;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The hand-written AES against javax.crypto: every block, the space-padded short last block, and
 * the schedule kept in decryption order (the cipher key last).
 */
public class AesCipherTest {

    @Test
    public void encryptsAsJavaxAesEcb() throws Exception {
        byte[] key = "k3y-0f-16-bytes!".getBytes(StandardCharsets.ISO_8859_1);
        byte[] plain = "three blocks of text, the last one short".getBytes(StandardCharsets.ISO_8859_1);
        AesCipher aes = new AesCipher();
        aes.setRoundKeys(key);

        Cipher javax = Cipher.getInstance("AES/ECB/NoPadding");
        javax.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The 40-byte text fills three 16-byte blocks, the last padded with spaces, so javax runs
        // NoPadding on the same 48 bytes.
        byte[] padded = new byte[48];
        Arrays.fill(padded, (byte) ' ');
        System.arraycopy(plain, 0, padded, 0, plain.length);
        assertArrayEquals(javax.doFinal(padded), aes.encryptBlock(plain));
        // The schedule is kept in decryption order, so its last entry, roundKeys[rounds], is the
        // cipher key itself.
        assertArrayEquals(key, aes.roundKeys[aes.rounds]);
    }
}

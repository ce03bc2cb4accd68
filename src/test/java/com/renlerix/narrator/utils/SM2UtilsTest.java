/*
 * Checks three helpers: splitting a hex string into tag-length-value entries, SM3 hashing, and SM2
 * decryption with the static private key. The decryption test swaps that key and then restores it.
 */
package com.renlerix.narrator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

public class SM2UtilsTest {

    @Test
    public void userInfoSplitsIntoTagLengthValue() {
        // Each entry is a 4-digit tag, a 1-byte length counted in bytes, then twice that many hex
        // digits; "03" takes "AABBCC".
        List<TLV> list = UniCommCodeUtils.readStr2TLVList("0001021122" + "0002020000" + "000403AABBCC");
        assertEquals(3, list.size());
        assertEquals("0001", list.get(0).getTag());
        assertEquals("1122", list.get(0).getValue());
        assertEquals("0002", list.get(1).getTag());
        assertEquals("0000", list.get(1).getValue());
        assertEquals("0004", list.get(2).getTag());
        assertEquals("AABBCC", list.get(2).getValue());
    }

    @Test
    public void sm3HashesTheTextAsUtf8() {
        // GB/T 32905 sample 1
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", SM2Utils.sm3Hash("abc"));
    }

    @Test
    public void decryptsWhatTheMatchingPublicKeyEncrypted() throws Exception {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN());
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
        AsymmetricCipherKeyPair pair = gen.generateKeyPair();
        // Ciphertext is produced in C1C3C2 layout and uppercased before decryptHex reads it.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(pair.getPublic(), new SecureRandom()));
        byte[] plain = "13800138000".getBytes(StandardCharsets.UTF_8);
        String cipher = Hex.toHexString(engine.processBlock(plain, 0, plain.length)).toUpperCase();

        String saved = SM2Utils.privateKey;
        try {
            // The private scalar d goes in as a hex string.
            SM2Utils.privateKey = ((ECPrivateKeyParameters) pair.getPrivate()).getD().toString(16);
            assertEquals("13800138000", SM2Utils.decryptHex(cipher));
            SM2Utils.privateKey = ((ECPrivateKeyParameters) gen.generateKeyPair().getPrivate()).getD().toString(16);
            // A key from a different pair has to fail with IllegalArgumentException rather than
            // return some text.
            assertThrows(IllegalArgumentException.class, () -> SM2Utils.decryptHex(cipher));
        } finally {
            // Restoring in finally keeps the original key for later tests, even when an assertion
            // fails.
            SM2Utils.privateKey = saved;
        }
    }
}

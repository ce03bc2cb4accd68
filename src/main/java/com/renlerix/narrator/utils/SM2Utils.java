/*
 * Computes SM3 digests of UTF-8 text as hex, and decrypts hex SM2 ciphertext with the class's
 * private key on the sm2p256v1 curve. Each decryptHex call rebuilds the curve domain and engine,
 * so no state is shared between calls.
 */
package com.renlerix.narrator.utils;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * 国密 SM3 摘要与 SM2 解密
 */
public class SM2Utils {
    /**
     * 应用的 SM2 私钥（十六进制），随联通应用 appId 下发
     */
    static String privateKey = "YOUR_UNICOM_SM2_PRIVATE_KEY";

    /**
     * 文本（UTF-8）的 SM3 摘要，小写十六进制
     */
    public static String sm3Hash(String text) {
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        // An SM3 digest is 32 bytes, which becomes 64 hex characters.
        byte[] out = new byte[32];
        SM3Digest sm3 = new SM3Digest();
        sm3.update(in, 0, in.length);
        sm3.doFinal(out, 0);
        return Hex.toHexString(out);
    }

    /**
     * 用应用私钥解密 C1C3C2 排列的十六进制密文，返回 UTF-8 明文
     */
    public static String decryptHex(String cipherHex) {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN());
        // C1C3C2 must match the layout the sender used, or decryption fails.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // false selects decryption. The hex private key string is parsed as a base-16 integer for
        // this curve.
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(privateKey, 16), domain));
        byte[] in = Hex.decode(cipherHex);
        try {
            return new String(engine.processBlock(in, 0, in.length), StandardCharsets.UTF_8);
        } catch (InvalidCipherTextException e) {
            // A ciphertext that fails to decrypt surfaces as an unchecked
            // IllegalArgumentException, so callers need no checked catch.
            throw new IllegalArgumentException(e);
        }
    }
}

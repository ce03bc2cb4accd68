/*
 * Builds hex-string fields: text as four-digit UTF-16 units, timestamps in seconds, request-type
 * bitmasks mapped to attribute codes, byte lengths, padded type values and SM3 digests of hex
 * input.
 */
package com.mellebex.unicom.autoauthsdk.util

import java.util.Locale
import org.bouncycastle.crypto.digests.SM3Digest
import org.bouncycastle.util.encoders.Hex

object StringUtils {

    /**
     * Each Char becomes four hex digits, so "A" gives "0041" and a surrogate pair gives two
     * groups.
     */
    internal fun stringToUnicode(string: String): String {
        val sb = StringBuffer()
        for (c in string) {
            var hex = Integer.toHexString(c.code)
            while (hex.length < 4)
                hex = "0$hex"
            sb.append(hex)
        }
        return sb.toString().uppercase(Locale.getDefault())
    }

    /**
     * Drops milliseconds and gives seconds in unpadded lowercase hex; 16000 gives "10".
     */
    internal fun dateToHex(timeStamp: Long) = (timeStamp / 1000).toString(16)

    /**
     * Reads the 11-digit binary left to right, so each set bit yields its own value as four hex
     * digits: reqType 5 is 00000000101, giving ["0004", "0001"]. Values above 2047 produce longer
     * strings, so positions no longer match those bit values.
     */
    internal fun getReqAttrType(reqType: Int): List<String> {
        val attrTypes = ArrayList<String>()

        val binary = reqType.getBinary()
        for (num in 0 until binary.length) {
            if (binary[num].toString() == "1" && reqAttr(num).isNotEmpty())
                attrTypes.add(reqAttr(num))
        }
        return attrTypes
    }

    // Binary form, left-padded with zeros to at least 11 digits
    private fun Int.getBinary(): String {
        var binary = this.toString(2)
        while (binary.length < 11)
            binary = "0$binary"
        return binary
    }

    private fun reqAttr(index: Int): String {
        return when (index) {
            0 -> "0400"
            1 -> "0200"
            2 -> "0100"
            3 -> "0080"
            4 -> "0040"
            5 -> "0020"
            6 -> "0010"
            7 -> "0008"
            8 -> "0004"
            9 -> "0002"
            10 -> "0001"
            else -> ""
        }
    }

    /**
     * Byte count of a hex string, in hex and padded to at least two digits: 10 characters give
     * "05", 600 give "12c".
     */
    internal fun getHexLength(data : String): String {
        var length = (data.length / 2).toString(16)

        if (length.length < 2) {
            length = "0$length"
        }
        return length
    }

    /**
     * Lowercase hex padded to at least four digits; 255 gives "00ff".
     */
    internal fun getReqType(reqType: Int) : String {
        var value = reqType.toString(16)
        while (value.length < 4) {
            value = "0$value"
        }
        return value
    }

    /**
     * Input is decoded from hex first, so the digest covers those bytes. The result is 64
     * uppercase hex digits.
     */
    internal fun sm3Hash(data: String): String {
        val md = ByteArray(32)
        val msg = toByteArray(data)!!
        val sm3 = SM3Digest()
        sm3.update(msg, 0, msg.size)
        sm3.doFinal(md, 0)

        return Hex.toHexString(md).uppercase(Locale.getDefault())
    }

    /**
     * An odd trailing character is ignored. A bad pair stops the loop, leaving later bytes zero,
     * and the array is still returned.
     */
    private fun toByteArray(value: String): ByteArray? {
        var bytes: ByteArray? = null
        try {
            val byteLength = value.length / 2
            bytes = ByteArray(byteLength)
            for (i in 0 until byteLength) {
                val hexPair = value.substring(i * 2, i * 2 + 2)
                bytes[i] = Integer.parseInt(hexPair, 16).toByte()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bytes
    }
}

package com.evrivik.security;

import com.evrivik.utils.exception.UtilsException;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

public class ValhalaObfuscatorTest {

    @Test
    public void TextAndBytesComeBack() throws UtilsException {
        String Text = "Valhala ñandú 123";
        String Obfuscated = ValhalaObfuscator.Obfuscate(Text);
        assertNotEquals(Text, Obfuscated);
        assertEquals(Text, ValhalaObfuscator.Deobfuscate(Obfuscated));

        byte[] Plain = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] Hidden = ValhalaObfuscator.Obfuscate(Plain);
        assertEquals(Plain.length + 5, Hidden.length);
        // ISO-8859-1 maps each byte to one char, so this substring search works byte for byte on
        // the hidden data.
        assertFalse(new String(Hidden, StandardCharsets.ISO_8859_1).contains("0123456789"));
        assertArrayEquals(Plain, ValhalaObfuscator.Deobfuscate(Hidden));
        // the caller's array is left as it was, so it reads the same again
        assertArrayEquals(Plain, ValhalaObfuscator.Deobfuscate(Hidden));
    }

    @Test
    public void BadInputGivesItsErrorCode() throws UtilsException {
        byte[] Altered = ValhalaObfuscator.Obfuscate(new byte[]{1, 2, 3});
        // Flipping bit 4 of the first byte must be caught by the CRC-32 check and reported as a
        // mismatch, not returned as different plain bytes.
        Altered[0] ^= 0x10;
        assertCode(ValhalaObfuscator.ERROR_INPUT_CRC32_MISMATCH, Altered);
        assertCode(ValhalaObfuscator.ERROR_INPUT_NOT_OBFUSCATED, new byte[4]);
        assertCode(ValhalaObfuscator.ERROR_INPUT_NULL, null);
        try {
            ValhalaObfuscator.Deobfuscate((String) null);
            fail("null text was accepted");
        } catch (UtilsException e) {
            assertEquals(ValhalaObfuscator.ERROR_INPUT_NULL, e.getCode());
        }
        try {
            // Spaces and asterisks are not in the Base64 alphabet, so decoding fails before any
            // CRC check is reached.
            ValhalaObfuscator.Deobfuscate("not *Base64*");
            fail("text that is not Base64 was accepted");
        } catch (UtilsException e) {
            // reported as UtilsException, not as an unchecked exception
        }
    }

    private static void assertCode(int Code, byte[] Input) {
        try {
            ValhalaObfuscator.Deobfuscate(Input);
            fail("accepted input that should give " + Code);
        } catch (UtilsException e) {
            assertEquals(Code, e.getCode());
        }
    }
}

package com.evrivik.security;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LuhnTest {

    @Test
    public void CalculatesAndAppendsTheCheckDigit() {
        assertEquals(Long.valueOf(3L), Luhn.calculateLuhn(7992739871L));
        assertEquals(Long.valueOf(79927398713L), Luhn.concatenateLuhn(7992739871L));
        // a sum that is already a multiple of 10 gives 0, not 10
        assertEquals(Long.valueOf(0L), Luhn.calculateLuhn(123456781234567L));
    }

    @Test
    public void ValidatesAndRemovesTheCheckDigit() {
        assertTrue(Luhn.validateLuhn(79927398713L));
        assertFalse(Luhn.validateLuhn(79927398714L));
        assertEquals(Long.valueOf(7992739871L), Luhn.removeLuhn(79927398713L));
        assertNull(Luhn.removeLuhn(79927398714L));
        // one digit: 0 is 0 with its check digit, any other is invalid
        assertEquals(Long.valueOf(0L), Luhn.removeLuhn(Luhn.concatenateLuhn(0L)));
        assertFalse(Luhn.validateLuhn(7L));
    }
}

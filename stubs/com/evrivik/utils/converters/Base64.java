// Stand-in for the maker's utility library (not available): Base64 handed on to java.util.Base64.
// The options argument is accepted for its callers (who pass 4) and not used: the standard alphabet is always taken.
package com.evrivik.utils.converters;

import java.io.IOException;

public class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] Source, int Options) throws IOException {
        return java.util.Base64.getEncoder().encodeToString(Source);
    }

    public static byte[] decode(String Source, int Options) throws IOException {
        try {
            return java.util.Base64.getDecoder().decode(Source);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not Base64: " + e.getMessage(), e);
        }
    }
}

// Stand-in for the maker's utility library (not available): 8-bit rotations of a byte.
package com.evrivik.utils.bits;

public class BitsUtils {

    private BitsUtils() {
    }

    public static byte ByteLeftRotation(byte Value, int Bits) {
        int Unsigned = Value & 0xFF;
        return (byte) ((Unsigned << Bits) | (Unsigned >>> (8 - Bits)));
    }

    public static byte ByteRightRotation(byte Value, int Bits) {
        int Unsigned = Value & 0xFF;
        return (byte) ((Unsigned >>> Bits) | (Unsigned << (8 - Bits)));
    }
}

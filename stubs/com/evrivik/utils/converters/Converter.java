// Stand-in for the maker's utility library (not available): int/long arrays to bytes and back (big-endian).
package com.evrivik.utils.converters;

import java.nio.ByteBuffer;

public class Converter {

    private Converter() {
    }

    public static byte[] int2byte(int[] Values) {
        ByteBuffer Buffer = ByteBuffer.allocate(Values.length * Integer.BYTES);
        Buffer.asIntBuffer().put(Values);
        return Buffer.array();
    }

    public static int[] byte2int(byte[] Bytes) {
        int[] Values = new int[Bytes.length / Integer.BYTES];
        ByteBuffer.wrap(Bytes).asIntBuffer().get(Values);
        return Values;
    }

    public static byte[] long2byte(long[] Values) {
        ByteBuffer Buffer = ByteBuffer.allocate(Values.length * Long.BYTES);
        Buffer.asLongBuffer().put(Values);
        return Buffer.array();
    }

    public static long[] byte2long(byte[] Bytes) {
        long[] Values = new long[Bytes.length / Long.BYTES];
        ByteBuffer.wrap(Bytes).asLongBuffer().get(Values);
        return Values;
    }
}

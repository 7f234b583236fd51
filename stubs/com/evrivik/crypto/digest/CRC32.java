// Stand-in for the maker's cipher library (not available): CRC-32 digest, handed on to java.util.zip.CRC32.
package com.evrivik.crypto.digest;

import java.nio.ByteBuffer;

public class CRC32 {

    /**
     * Returns the 4 bytes (big-endian) of the CRC-32 of Input
     */
    public byte[] Hash(byte[] Input) {
        java.util.zip.CRC32 Crc = new java.util.zip.CRC32();
        Crc.update(Input);
        return ByteBuffer.allocate(4).putInt((int) Crc.getValue()).array();
    }
}

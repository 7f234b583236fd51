// Stand-in for the maker's cipher library (not available): CuaimaBinary over UTF-8 text, the coded form in Base64.
// NumBlocks and the int given to Codec are accepted and not used (see CuaimaBinary).
package com.evrivik.crypto.cuaimacrypt.utils;

import com.evrivik.utils.converters.Base64;
import com.evrivik.utils.exception.UtilsException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CuaimaText {

    private final CuaimaBinary Binary;

    public CuaimaText(String Password, int NumBlocks) throws UtilsException {
        Binary = new CuaimaBinary(Password, NumBlocks);
    }

    public void Reset() {
        Binary.Reset();
    }

    public String Codec(String Text, int Level) throws UtilsException {
        try {
            return Base64.encodeBytes(Binary.Codec(Text.getBytes(StandardCharsets.UTF_8), Level), 4);
        } catch (IOException e) {
            throw new UtilsException(e.getMessage());
        }
    }

    public String Decodec(String Coded) throws UtilsException {
        try {
            return new String(Binary.Decodec(Base64.decode(Coded, 4)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UtilsException(e.getMessage());
        }
    }
}

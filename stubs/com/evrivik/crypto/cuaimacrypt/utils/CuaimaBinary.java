// Stand-in for the maker's cipher library (not available): a password-keyed cipher handed on to javax.crypto.
// AES-256-GCM with a key derived from the password by PBKDF2 (HMAC-SHA256); the coded form is
// the random 12-byte nonce followed by the ciphertext and its 16-byte tag, so a wrong password,
// altered data or input that Codec did not make fail to decode with UtilsException.
// The original cipher's own settings, NumBlocks and the int given to Codec, have no place in this scheme: they are accepted and not used.
package com.evrivik.crypto.cuaimacrypt.utils;

import com.evrivik.utils.exception.UtilsException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

public class CuaimaBinary {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final byte[] KEYSALT = "CuaimaCrypt stand-in".getBytes(StandardCharsets.UTF_8);
    private static final int ITERATIONS = 65536;
    private static final int NONCELENGTH = 12;
    private static final int TAGLENGTH = 16;

    private final SecretKeySpec Key;

    public CuaimaBinary(String Password, int NumBlocks) throws UtilsException {
        try {
            SecretKeyFactory Factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] KeyBytes = Factory.generateSecret(new PBEKeySpec(Password.toCharArray(), KEYSALT, ITERATIONS, 256)).getEncoded();
            Key = new SecretKeySpec(KeyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new UtilsException("Cannot derive the key: " + e.getMessage());
        }
    }

    /**
     * Each Codec draws a new nonce, so nothing is carried from one call to the next
     */
    public void Reset() {
    }

    public byte[] Codec(byte[] Plain, int Level) throws UtilsException {
        try {
            Cipher Aes = Cipher.getInstance(TRANSFORMATION);
            Aes.init(Cipher.ENCRYPT_MODE, Key);
            byte[] Nonce = Aes.getIV();
            byte[] Coded = Arrays.copyOf(Nonce, Nonce.length + Aes.getOutputSize(Plain.length));
            Aes.doFinal(Plain, 0, Plain.length, Coded, Nonce.length);
            return Coded;
        } catch (GeneralSecurityException e) {
            throw new UtilsException("Cannot code: " + e.getMessage());
        }
    }

    public byte[] Decodec(byte[] Coded) throws UtilsException {
        if (Coded.length < NONCELENGTH + TAGLENGTH) {
            throw new UtilsException("Input is too short to be decoded");
        }
        try {
            Cipher Aes = Cipher.getInstance(TRANSFORMATION);
            Aes.init(Cipher.DECRYPT_MODE, Key, new GCMParameterSpec(TAGLENGTH * 8, Coded, 0, NONCELENGTH));
            return Aes.doFinal(Coded, NONCELENGTH, Coded.length - NONCELENGTH);
        } catch (GeneralSecurityException e) {
            throw new UtilsException("Cannot decode (wrong password or altered data): " + e.getMessage());
        }
    }
}

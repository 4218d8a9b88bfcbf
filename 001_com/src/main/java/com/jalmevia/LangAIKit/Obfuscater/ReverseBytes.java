/*
 * Reverses the given byte array in place and returns that same array.
 */
package com.jalmevia.LangAIKit.Obfuscater;

public class ReverseBytes {

    public static byte[] decode(byte[] encodedData) {
        // Stopping at i < j leaves an odd-length array's middle byte untouched.
        for(int i = 0, j = encodedData.length - 1; i < j; ++i, --j) {
            // XOR swap
            encodedData[i] = (byte)(0xff & (encodedData[i] ^ encodedData[j]));
            encodedData[j] = (byte)(0xff & (encodedData[i] ^ encodedData[j]));
            encodedData[i] = (byte)(0xff & (encodedData[i] ^ encodedData[j]));
        }
        return encodedData;
    }
}

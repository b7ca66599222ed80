/*
 * Encrypts a string with XXTEA over little-endian 32-bit words. The UTF-8 data is packed into
 * words with its byte count added as a final word, and the UTF-8 key is cut or zero-padded to 16
 * bytes. The words are then mixed in place for 6 + 52/(n+1) rounds before being unpacked to bytes.
 */
package com.ralvinex.utils.crypto;

import java.io.UnsupportedEncodingException;

/**
 * XXTea算法实现
 */
public final class XxteaCipher {

    private static int mix(int n, int y, int z, int p, int e, final int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)))
                ^ ((n ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    public static final byte[] encrypt(String data, String key) {
        try {
            byte[] bytesData = data.getBytes("UTF-8");
            byte[] keyData = key.getBytes("UTF-8");
            // Empty input returns at once, without the length word.
            if (bytesData.length == 0) {
                return bytesData;
            }
            int v[] = toIntArray(bytesData, true);
            if (keyData.length != 16) {
                byte[] k = new byte[16];
                System.arraycopy(keyData, 0, k, 0,
                        (keyData.length < 16) ? keyData.length : 16);
                keyData = k;
            }
            int _k[] = toIntArray(keyData, false);
            int n = v.length - 1;

            if (n > 0) {
                int z = v[n], y = v[0], sum = 0, e;
                // Five data bytes give two words plus the length word, so n is 2 and the rounds
                // number 6 + 52/3 = 23.
                int p, rounds = 6 + 52 / (n + 1);
                while (rounds-- > 0) {
                    sum += 0x9e3779b9;
                    e = sum >>> 2 & 3;
                    for (p = 0; p < n; p++) {
                        y = v[p + 1];
                        z = v[p] + mix(sum, y, z, p, e, _k);
                        v[p] = z;
                    }
                    y = v[0];
                    z = v[n] += mix(sum, y, z, p, e, _k);
                }
            }

            final int len = v.length << 2;
            byte[] result = new byte[len];
            for (int i = 0; i < len; i++) {
                // Output has four bytes per word, including the length word, so five input bytes
                // give 12 output bytes.
                result[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static int[] toIntArray(byte[] bytes, boolean zeroPending) {
        int len = ((bytes.length & 3) == 0) ? bytes.length >>> 2 : (bytes.length >>> 2) + 1;
        int[] v = null;
        if (zeroPending) {
            v = new int[len + 1];
            v[len] = bytes.length;
        } else {
            v = new int[len];
        }
        for (int i = 0, n = bytes.length; i < n; i++) {
            // Byte i goes into word i/4 at bit 8*(i%4), so bytes 01 02 03 04 pack to 0x04030201.
            v[i >>> 2] |= (bytes[i] & 0xFF) << ((i & 3) << 3);
        }
        return v;
    }

}

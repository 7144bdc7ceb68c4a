package com.galvano.platform.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CryptoUtil {
    /**
     * Undoes the form in which the store's settings carry a secret value (the OneStore app id):
     * the UTF-8 bytes of the value XOR-ed byte by byte with the UTF-8 bytes of the key (the game's
     * client secret, repeated), sent as standard Base64 of those bytes. Throws on bad Base64 or an
     * empty key.
     */
    public static String deCrypt(String data, String key) throws Exception {
        final byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        final byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length == 0) {
            throw new IllegalArgumentException("empty key");
        }
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

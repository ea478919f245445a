package com.dci.evrorex.jncrypt;

import android.util.Base64;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.nio.charset.StandardCharsets;

/**
 * The encoding the app shares with the API: JNCryptor (AES-256, password based) in Base64.
 * getD decodes what the API encoded with the edition's id; getE encodes a sample-edition path for
 * the API with the shared key.
 */
public class Security {

    public static String getD(String encrypted, String key) {
        try {
            byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
            return new String(new AES256JNCryptor().decryptData(data, key.toCharArray()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getE(String value, String editionId, String keyA) {
        try {
            byte[] data = new AES256JNCryptor().encryptData(value.getBytes(StandardCharsets.UTF_8),
                    (keyA + editionId).toCharArray());
            return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

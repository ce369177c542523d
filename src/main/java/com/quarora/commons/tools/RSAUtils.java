package com.quarora.commons.tools;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a password with the public key shipped as the asset rsa_public_key.pem
 * (RSA/ECB/PKCS1Padding, Base64 without line breaks). The server holds the private half.
 */
public class RSAUtils {

    private static final String KEY_ASSET = "rsa_public_key.pem";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static PublicKey sPublicKey;

    /**
     * @return the encrypted text, or "" when the key cannot be read or the encryption fails
     */
    public static String encrypt(Context context, String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(context));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static synchronized PublicKey getPublicKey(Context context) throws Exception {
        if (sPublicKey == null) {
            InputStream in = context.getAssets().open(KEY_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            String pem = out.toString("UTF-8");
            // Only the Base64 body between the BEGIN and END lines is the key.
            int begin = pem.indexOf("-----BEGIN PUBLIC KEY-----");
            int end = pem.indexOf("-----END PUBLIC KEY-----");
            String body = pem.substring(begin + "-----BEGIN PUBLIC KEY-----".length(), end)
                    .replaceAll("\\s", "");
            byte[] der = Base64.decode(body, Base64.DEFAULT);
            sPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        }
        return sPublicKey;
    }
}

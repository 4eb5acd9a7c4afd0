package com.welrilix.utiles;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding compartido con el servicio: clave SHA-256 y IV MD5 del texto de la clave.
 */
public class RijndaelCrypt {

    private SecretKeySpec _key;
    private IvParameterSpec _iv;

    public RijndaelCrypt(String key) {
        try {
            byte[] texto = key.getBytes(StandardCharsets.UTF_8);
            _key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(texto), "AES");
            _iv = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(texto));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Devuelve "" si el texto no se puede descifrar.
     */
    public String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, _key, _iv);
            return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}

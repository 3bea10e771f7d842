/*
 * Encrypts a UTF-8 string with DES in ECB mode and PKCS5 padding under a fixed key, and turns the
 * ciphertext into lowercase hex through Md5Tool.toHex.
 */
package com.vallalia.wagon.wagoncore.tool;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密，结果为十六进制
 */
public class DESUtil {

    private static final String KEY = "wagoncor";

    private static DESUtil desUtil = null;

    public static DESUtil getInstance() {
        if (desUtil == null) {
            desUtil = new DESUtil();
        }
        return desUtil;
    }

    /**
     * Builds a new cipher on every call and returns an empty string on any failure; example: a
     * 3-byte input pads to one 8-byte block and gives 16 hex characters.
     */
    public String encryptStr(String str) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
            return Md5Tool.toHex(cipher.doFinal(str.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

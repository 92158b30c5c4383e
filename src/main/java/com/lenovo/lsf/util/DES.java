package com.lenovo.lsf.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of device data sent in URLs.
 */
public class DES {

    private static final byte[] KEY = {0x6c, 0x73, 0x66, 0x2d, 0x65, 0x64, 0x69, 0x31};

    private DES() {
    }

    /**
     * DES/ECB/PKCS5Padding of the text's UTF-8 bytes, as upper-case hex.
     */
    public static String encryptDES(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        StringBuilder sb = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}

/*
 * Hashes a file in 8 KB chunks with MessageDigest. toHex is package-visible so DESUtil can share
 * the same hex format.
 */
package com.vallalia.wagon.wagoncore.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Tool {

    /**
     * 文件的MD5，小写十六进制；读取失败时为空串
     */
    public String getFileMD5String(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase digits, so byte -1 gives "ff" and
     * a 16-byte MD5 gives 32 characters.
     */
    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}

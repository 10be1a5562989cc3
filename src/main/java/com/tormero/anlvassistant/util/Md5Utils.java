/*
 * Computes the MD5 of a file's contents and returns it as lowercase hexadecimal.
 */
package com.tormero.anlvassistant.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import base.log.Logger;

/**
 * <p>
 * MD5工具
 */

public class Md5Utils {
    /**
     * 计算文件md5值
     *
     * @param file
     * @return
     */
    public static String computeMd5(File file) {
        MessageDigest messageDigest;
        StringBuilder md5StrBuff = new StringBuilder();
        try (FileInputStream fis = new FileInputStream(file)) {
            messageDigest = MessageDigest.getInstance("md5");
            byte[] buffer = new byte[10240];
            int readCount = 0;
            // Reads in 10 KB chunks, so large files are never held whole in memory.
            while ((readCount = fis.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, readCount);
            }
            byte[] byteArray = messageDigest.digest();
            for (byte aMd5Byte : byteArray) {
                String strTemp = Integer.toHexString(aMd5Byte & 0xFF);
                // Pads single-digit values, so byte 0x0A becomes 0a and a successful result is
                // always 32 characters long.
                if (strTemp.length() == 1)
                    md5StrBuff.append("0").append(strTemp);
                else
                    md5StrBuff.append(strTemp);
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            Logger.logException(e);
        }
        // On any read or algorithm failure the digest is never built, so an empty string comes
        // back instead of an exception.
        return md5StrBuff.toString();
    }
}

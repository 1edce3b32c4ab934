/*
 * Signs content with a key by hashing "content&key=key" with MD5 and returning the digest as
 * lowercase hex. Null or empty content, or a missing MD5 provider, gives an empty string.
 */
package com.elvaren.quickly.ins.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5Sign(String content, String key) {
        if(TextUtils.isEmpty(content)){
            return "";
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                String sign = "";
                byte[] src = digest.digest((content + "&key=" + key).getBytes());
                for(byte i : src) {
                    // Masking with 0xFF turns a negative byte such as -1 into 255, which prints as
                    // "ff". One-digit values such as 0xa get a leading zero, so every signature is
                    // 32 characters.
                    String s = Integer.toHexString(i & 0xFF);
                    if (s.length() == 1) {
                        s= "0" + s;
                    }
                    sign += s;
                }
                return sign;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

}

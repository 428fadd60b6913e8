/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 uppercase hex characters. main is
 * separate from the hashing and only prints a LatLng.
 */
package com.aa.aipinpin.util;

import com.baidu.mapapi.model.LatLng;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * 描述 MD5摘要 输出32位十六进制字符串
 * */
public class Md5 {
    private static final char[] hexDigsits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * @Description: 注意md5是不可逆的
     */
    public static String getMD5(String source) {
        String s = null;
        //source转为byte数组
        byte[] btIn = source.getBytes();
        MessageDigest messageDigest = null;
        try {
            //生成指定算法摘要
            messageDigest = MessageDigest.getInstance("MD5");
            //更新摘要信息
            messageDigest.update(btIn);
            //完成摘要计算，获得摘要的byte数组
            byte[] btOut = messageDigest.digest();
            //把摘要转为16进制字符串
            char[] str = new char[btOut.length * 2];
            int k = 0;
            for (int i = 0; i < btOut.length; i++) {
                byte b = btOut[i];
                // The byte is sign-extended to int before the shift, and & 0xf keeps only the high
                // nibble. For example, byte 0xA5 (-91) gives 'A' and then '5'.
                str[k++] = hexDigsits[b >>> 4 & 0xf];
                str[k++] = hexDigsits[b & 0xf];
            }
            s = new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null only when the MD5 algorithm is unavailable.
        return s;
    }

    public static void main(String[] args) {
        LatLng latLng = new LatLng(1, 2);
        System.out.println(latLng);
    }
}

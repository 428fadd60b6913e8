/*
 * Sets the picture and cache directories under an aipinpin folder on external storage. Both
 * directories, with their parents, are created the first time the class is loaded.
 */
package com.aa.aipinpin.net;

import android.os.Environment;

import java.io.File;

/**
 * 文件存放位置，都在外部存储的 aipinpin 目录下。
 */
public class DestinationConfig {
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/aipinpin";
//    图片缓存目录
    public static final String CACHE = ROOT + "/cache";
//    保存图片的目录
    public static final String DESTINATION_FILE = ROOT + "/picture";

    static {
        new File(DESTINATION_FILE).mkdirs();
        new File(CACHE).mkdirs();
    }
}

/*
 * Turns a picked Uri into a file path. A file URI gives its path directly; any other URI is
 * queried through the ContentResolver for the media DATA column. Returns null when the query gives
 * no cursor or no row.
 */
package com.aa.aipinpin.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由选择器返回的 uri 得到文件路径：file:// 直接取路径，content:// 查媒体库的 DATA 列。
 */
public class UriToPath {

    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return path;
    }
}

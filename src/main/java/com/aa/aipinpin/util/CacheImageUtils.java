/*
 * Shows an image from a URL in an ImageView, using a cached local file when one exists and
 * downloading otherwise. A Handler on the main looper decodes the file and sets it on the view. A
 * Runnable shows the refresh drawable when the file is broken, and both of them leave alone a view
 * whose tag names another URL. setContext must be called first, because the account type passed to
 * the download comes from a User built from that context.
 */
package com.aa.aipinpin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.aa.aipinpin.R;
import com.aa.aipinpin.cache.Downloader;
import com.aa.aipinpin.entity.User;

import java.io.File;
import java.io.IOException;

public class CacheImageUtils {


    private Context context;

    /**
     * False for null or empty paths; any other string counts as valid without the file being
     * checked.
     */
    private boolean isFileNameValid(String path) {
        String file = path;
        return !(file == null || "".equals(file));
    }

    public void setImageDownloadable(final String downloadUrl, final ImageView imageView) {
        User user=new User(context);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A view tagged with another url was rebound while this load ran, so it is left alone.
                if (imageView.getTag() != null && !imageView.getTag().equals(downloadUrl)) return;
                imageView.setImageResource(R.drawable.refresh);
            }
        };
        // Bound to the main looper, so decoding and view updates run on the UI thread whichever
        // thread calls setImageDownloadable. The message's obj carries the file path.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (imageView.getTag() != null && !imageView.getTag().equals(downloadUrl)) return;
                Bitmap bitmap = BitmapFactory.decodeFile((String) msg.obj);

                // A file that won't decode falls back to the refresh drawable. A bitmap over 4096
                // on either side is first scaled so its longer side is 4096.
                if (bitmap == null) {
                    Log.e("CachImageUtils", "handleMessage: "+downloadUrl);
                    runnable.run();
                    return;
                } else if (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096)
                    bitmap = Bitmap_zoomImg.zoomImg(bitmap);
                Log.e("CachImageUtils", "handleMessage: "+downloadUrl);
                imageView.setImageBitmap(bitmap);
            }
        };
        String str;
        // 本地缓存文件

        File localFile;
        str = Downloader.getFullFileName(downloadUrl);
        localFile = new File(str);
        // 加载本地的图片文件
        if (localFile.exists()) {
            try {
                // Cached files of 1024 bytes or less count as broken. They are deleted and the
                // method calls itself, which then finds no file and downloads.
                if (localFile.length() > 1024) {
                    handler.sendMessage(handler.obtainMessage(0, str));
                    return;
                }
                if (localFile.delete()) {
                    setImageDownloadable(downloadUrl, imageView);
                }


            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (!isFileNameValid(str))
            return;
        try {
            // 加载在线图片文件
            str = Downloader.downloadFile(downloadUrl, user.getAccountType());
            Log.e("file", "setImageDownloadable: " + str);
            // localFile is the path from Downloader.getFullFileName, so this checks that file's
            // size, not the path returned by the download.
            if (localFile.length() <= 1024) {
                handler.post(runnable);
            } else {
                handler.sendMessage(handler.obtainMessage(0, str));
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
            if (isFileNameValid(str) && localFile.exists()) {
                // 下载失败，删除失败文件
                localFile.delete();
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


}

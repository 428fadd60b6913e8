/*
 * Shows a URL's image in an ImageView through an on-disk cache named by
 * Downloader.getFullFileName. A cached file over 1024 bytes is decoded at once. Otherwise the file
 * is fetched by Downloader.downloadFile on the calling thread. Only the view updates go through a
 * Handler on the main looper, which decodes the file or shows the refresh placeholder.
 */
package com.aa.aipinpin.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.aa.aipinpin.R;
import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.util.Bitmap_zoomImg;

import java.io.File;
import java.io.IOException;

public class CacheImageUtils {
    /**
     * Handed to a new User on each call to setImageDownloadable; that user's account type is
     * passed to the download.
     */
    private Context context;

    private boolean isFileNameValid(String downloadPath) {
        return !(downloadPath == null || "".equals(downloadPath));
    }

    /**
     * 根据图片链接获取图片
     *
     * @param downloadUrl 下载的图片链接
     * @param imageView   图片的视图
     */
    public void setImageDownloadable(final String downloadUrl, final ImageView imageView) {
        final User user = new User(context);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A view tagged with another url was rebound while this load ran, so it is left alone.
                if (imageView.getTag() != null && !imageView.getTag().equals(downloadUrl)) return;
                imageView.setImageResource(R.drawable.refresh);
            }
        };
        //获得处理Handler 对象
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override // 接收到另一个线程发过来的消息，在主线程中运行
            public void handleMessage(Message msg) {
                if (imageView.getTag() != null && !imageView.getTag().equals(downloadUrl)) return;
                // msg.obj holds the cache path; a null decode result, such as for a file that is
                // not an image, falls back to the placeholder runnable.
                Bitmap bitmap = BitmapFactory.decodeFile((String) msg.obj);
                if (bitmap == null) {
                    Log.e("CachImageUtils", "handleMessage: " + downloadUrl);
                    runnable.run();
                    return;
                } else {
                    // Bitmaps wider or taller than 4096 pixels go through zoomImg first; for
                    // example 5000x300 does, 4096x4096 does not.
                    if (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096) {
                        bitmap = Bitmap_zoomImg.zoomImg(bitmap);
                    }
                }
                imageView.setImageBitmap(bitmap);
            }
        };
        String downloadPath = Downloader.getFullFileName(downloadUrl);
        final File checkFile = new File(downloadPath);
        if (checkFile.exists()) {
            try {
                // Files of 1024 bytes or less count as unusable, for example a 0-byte file. Such a
                // file is deleted and the method calls itself, which then finds no file and
                // downloads.
                if (checkFile.length() > 1024) {
                    handler.sendMessage(handler.obtainMessage(0, downloadPath));
                    return;
                } else if (checkFile.delete()) {
                    setImageDownloadable(downloadUrl, imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isFileNameValid(downloadPath)) {
            return;
        }
        try {
            downloadPath = Downloader.downloadFile(downloadUrl, user.getAccountType());
            Log.e("file", "setImageDownloadable: " + downloadPath );
            // checkFile names the same path the download wrote, so its length is read afresh. If
            // the download failed and the file was deleted, length() is 0 and the placeholder is
            // shown.
            if (checkFile.length() <= 1024) {
                handler.post(runnable);
            } else {
                handler.sendMessage(handler.obtainMessage(0, downloadPath));
            }
        } catch (IOException e) {
            // 发生错误要删除文件
            e.printStackTrace();
            if (isFileNameValid(downloadPath) && checkFile.exists()) {
                checkFile.delete();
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

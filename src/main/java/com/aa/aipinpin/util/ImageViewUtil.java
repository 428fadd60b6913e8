/*
 * Sizes and scales ImageViews using the screen size from WindowManager display metrics and the
 * drawable's intrinsic size. matchAll and matchWidth replace the view's layout params,
 * fetFullScreen and rewind build an identity-then-scale matrix that fits the drawable to the
 * screen width, and biggerDraw and smallerDraw change the current layout size by ten percent. The
 * instance methods turn a Drawable into a Bitmap and shrink it when it is taller than 4096 pixels.
 * Each method that takes an ImageView reads its drawable or layout params, so those must already
 * be set.
 */
package com.aa.aipinpin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

public class ImageViewUtil {

    /**
     * 按原图长宽比设置imageview的宽高
     * 一边与屏幕同一长度，另一边不超过屏幕
     */
    public static void matchAll(Context context, ImageView imageView) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // 得到屏幕的宽和高的
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // 设置imageview图片1的宽和高
        int viewWidth;
        int viewHeight;
        // 得到原始图片的实际宽和高
        Drawable d = imageView.getDrawable();

        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        //屏幕宽高比
        float scrW2H = (float) screenWidth / screenHeight;
        //图片宽高比
        float drawW2H = (float) drawableWidth / drawableHeight;

        // Compares aspect ratios so the whole image fits on screen. Example on a 1080x1920 screen
        // (ratio 0.5625): a 1000x500 image (ratio 2) is wider, so the width is 1080 and the height
        // is 500 / (1000 / 1080) = 540.
        if (scrW2H > drawW2H) {
            //图片相对更高，高度与屏幕相等
            viewWidth = (int) (drawableWidth / (drawableHeight / (float) screenHeight));
            viewHeight = screenHeight;
        } else if (scrW2H < drawW2H) {
            //图片相对更宽，宽度与屏幕相等
            viewWidth = screenWidth;
            viewHeight = (int) (drawableHeight / (drawableWidth / (float) screenWidth));
        } else {
            viewWidth = screenWidth;
            viewHeight = screenHeight;
        }

        // 重新设置imageview的实际宽和高
        imageView.setLayoutParams(new ConstraintLayout.LayoutParams(viewWidth, viewHeight));
    }


    /**
     * 宽度填满屏幕，长宽比不变
     * 原图高度不小于屏幕时按比例计算高度，否则高度为屏幕高度
     */
    public static void matchWidth(Context context, ImageView imageView) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // 得到屏幕的宽和高的
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // 设置imageview图片1的宽和高
        int viewWidth;
        int viewHeight;
        // 得到原始图片的实际宽和高
        Drawable d = imageView.getDrawable();

        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();

        viewWidth = screenWidth;
        // Only images at least as tall as the screen get a proportional height: 2000x4000 on a
        // 1080x1920 screen gives 4000 / (2000 / 1080) = 2160. Shorter images get exactly the
        // screen height.
        if (drawableHeight >= screenHeight) {
            viewHeight = (int) (drawableHeight / ((float) drawableWidth / screenWidth));
        } else {
            viewHeight = screenHeight;
        }
        // 重新设置imageview的实际宽和高
        imageView.setLayoutParams(new ConstraintLayout.LayoutParams(viewWidth, viewHeight));
    }


    /**
     * 重置图片矩阵后按屏幕宽度等比缩放，并设置到imageview
     */
    public static void fetFullScreen(Context context, ImageView imageView) {
        Matrix matrix = new Matrix();
        matrix.set(imageView.getImageMatrix());
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Drawable d = imageView.getDrawable();

        float values[] = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
        // The copied matrix is reset to identity here, so the scale below starts from 1 and
        // doesn't stack on earlier transforms.
        matrix.setValues(values);

        int width = d.getIntrinsicWidth();

        float scale = 1f;
        // Only an exact width match keeps scale 1. A 540-wide drawable on a 1080-wide screen gets
        // 2, applied about the top-left corner.
        if (width > screenWidth || width < screenWidth)
            scale = (float) screenWidth / (float) width;
        matrix.postScale(scale, scale, 0f, 0f);
        // ImageView uses this matrix only when its scale type is MATRIX.
        imageView.setImageMatrix(matrix);
    }

    public Drawable smalldarwable(Drawable d) {
        // 注意这里用getIntrinsicWidth()和getIntrinsicHeight()才能得到原始图片的宽和高，用getWidth()
        // 和getHeight()得到的都是0
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();

        Matrix matrix = new Matrix();
        Bitmap bitmap = drawableToBitmap(d);
        // Only the height is checked. An 8192-tall drawable is scaled by 0.5, while a wide but
        // short one is returned as the original Drawable, not the copy made into a bitmap.
        if (height > 4096) {
            float scale2 = (float) 4096 / (float) height;
            matrix.postScale(scale2, scale2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            return new BitmapDrawable(null, bitmap);
        } else
            return d;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   //获取drawable的宽
        int height = drawable.getIntrinsicHeight(); //获取drawable的高
        //获取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes that
        // aren't positive, so such drawables can't be converted.
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);    //创建bitmap
        Canvas canvas = new Canvas(bitmap);      //创建bitmap画布
        drawable.setBounds(0, 0, width, height);    //设置drawable的范围
        drawable.draw(canvas);              //将drawable内容画到画布中
        return bitmap;
    }

    /**
     * Builds the same fit-to-screen-width matrix as fetFullScreen, but returns it instead of
     * applying it to the view.
     */
    public Matrix rewind(Context context, ImageView imageView) {
        Matrix matrix = new Matrix();
        matrix.set(imageView.getImageMatrix());
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Drawable d = imageView.getDrawable();

        float values[] = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
        matrix.setValues(values);
        //宽度
        int width = d.getIntrinsicWidth();

        float scale = 1f;
        if (width > screenWidth || width < screenWidth)
            scale = (float) screenWidth / (float) width;
        matrix.postScale(scale, scale, 0f, 0f);

        return matrix;
    }

    public static void biggerDraw(Context context, ImageView imageView) {
        int heighjt = imageView.getLayoutParams().height;
        int width = imageView.getLayoutParams().width;
        // The casts truncate, so a width of 500 becomes 550. MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) stay unchanged, since -0.1 and -0.2 truncate to 0.
        imageView.setLayoutParams(new ConstraintLayout.LayoutParams
                (width + (int) (width * 0.1), heighjt + (int) (heighjt * 0.1)));
    }

    public static void smallerDraw(Context context, ImageView imageView) {
        int heighjt = imageView.getLayoutParams().height;
        int width = imageView.getLayoutParams().width;
        // 500 becomes 450. Each call removes ten percent of the current size, not of the first
        // size.
        imageView.setLayoutParams(new ConstraintLayout.LayoutParams
                (width - (int) (width * 0.1), heighjt - (int) (heighjt * 0.1)));
    }
}

/*
 * Helpers that size VideoViews and ImageViews to fit an area while keeping the media's aspect
 * ratio. Others scale an image matrix to the screen width, cap tall drawables at 4096 pixels high,
 * or grow or shrink an image view's layout by ten percent. Video sizes come from a
 * MediaMetadataRetriever on the given URL, and screen sizes from the default display's metrics.
 * Each method builds ConstraintLayout or LinearLayout params, which fit only a view whose parent
 * has that layout type. smalldarwable depends on drawableToBitmap, and rewind computes the same
 * matrix that fetFullScreen applies but returns it instead.
 */
package com.aa.aipinpin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.IOException;

//设置VideoView尺寸
public class VideoviewUtil {
    public static void matchAll(Context conn, VideoView videoView, String url){
        MediaMetadataRetriever mmr=new MediaMetadataRetriever();
        mmr.setDataSource(url);
        int mWidth;
        int mHeight;
        WindowManager dm= (WindowManager) conn.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics pm=new DisplayMetrics();
        dm.getDefaultDisplay().getMetrics(pm);
        mWidth=pm.widthPixels;
        mHeight=pm.heightPixels;
        // 19: 视频高度, 18: 视频宽度
        int videoh=Integer.valueOf(mmr.extractMetadata(19));
        int videow=Integer.valueOf(mmr.extractMetadata(18));
        // Release declares IOException, hence the catch; both values are read before the retriever
        // is freed.
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fits the video inside the screen box: on a 1080x1920 screen (0.5625), a 1920x1080 video
        // (1.78) takes the else branch, giving mHeight = 1080/(1920/1080) = 607 at full width.
        // Equal ratios keep the whole box.
        float widthScale=mWidth/(float)mHeight;
        float viedowScale=videow/(float)videoh;
        if(widthScale>viedowScale){
            mWidth=(int) (videow/(videoh/(float)mHeight));
        }else if(widthScale<viedowScale){
            mHeight=(int) (videoh/(videow/(float)mWidth));
        }
// 设置视频区域的大小
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(mWidth,
                mHeight);
        videoView.setLayoutParams(lp);
    }

    public static void matchConstraint(Context conn, VideoView videoView, String url, LinearLayout linearLayout){
        MediaMetadataRetriever mmr=new MediaMetadataRetriever();
        mmr.setDataSource(url);
        int mWidth;
        int mHeight;
        // The box comes from the LinearLayout's current params, which must hold pixel sizes for
        // the ratio maths to mean anything.
        ViewGroup.LayoutParams params=linearLayout.getLayoutParams();
        mWidth=params.width;
        mHeight=params.height;
        // 17: 是否含视频, 18: 视频宽度, 19: 视频高度
        Log.e("videoinfo",mmr.extractMetadata(17)+mmr.extractMetadata(18));
        int videoh=Integer.valueOf(mmr.extractMetadata(19));
        int videow=Integer.valueOf(mmr.extractMetadata(18));
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        float widthScale=mWidth/(float)mHeight;
        float viedowScale=videow/(float)videoh;
        if(widthScale>viedowScale){
            mWidth=(int) (videow/(videoh/(float)mHeight));
        }else if(widthScale<viedowScale){
            mHeight=(int) (videoh/(videow/(float)mWidth));
        }
// 设置视频区域的大小
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth,
                mHeight);
        videoView.setLayoutParams(lp);
    }

    /**
     * Always sets the width to the screen width; only the height is derived.
     */
    public static void matchWidth(Context conn,ImageView imageView){
        int mHeight;
        int mWidth;

        WindowManager windowManager= (WindowManager) conn.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mWidth=displayMetrics.widthPixels;
        mHeight=displayMetrics.heightPixels;
        Drawable drawable=imageView.getDrawable();

        int pWidth=drawable.getIntrinsicWidth();
        int pHeight=drawable.getIntrinsicHeight();

        // An image shorter than the screen is stretched to the full screen height; otherwise its
        // height is scaled by screen width over image width, e.g. 2160x3840 on a 1080-wide screen
        // gives factor 2 and height 1920.
        if(pHeight<mHeight){
            pHeight=mHeight;
        }else {
            float width_factor = pWidth / (float) mWidth;
            pHeight = (int) (pHeight / width_factor);
        }

        ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(mWidth,pHeight);
        imageView.setLayoutParams(layoutParams);
    }

    public static void fetFullScreen(Context conn,ImageView imageView){

        Matrix matrix=new Matrix();
        // The copied matrix is reset to identity just below, so the scale always starts from
        // scratch rather than compounding.
        matrix.set(imageView.getImageMatrix());


        WindowManager windowManager= (WindowManager) conn.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Drawable drawable=imageView.getDrawable();
        matrix.setValues(new float[]
                { 1,0,0,
                  0,1,0,
                  0,0,1});//设定矩阵为单位矩阵，相当于复位操作。
        int drawableWidth=drawable.getIntrinsicWidth();
        float scale;
        // Scale is screen width over drawable width in either direction, e.g. a 540-wide drawable
        // on a 1080 screen gives 2.0.
        if (drawableWidth < screenWidth){ //放大
            scale =  screenWidth / (float)drawableWidth;
        } else if (drawableWidth > screenWidth){//缩小
            scale =  screenWidth / (float) drawableWidth;
        }else {
            scale=1.0f;
        }
        // The top-left pivot keeps the image anchored at the origin; setImageMatrix takes effect
        // only when the view's scale type is MATRIX.
        matrix.postScale(scale, scale, 0, 0);//矩阵后乘，做scale的缩放
        imageView.setImageMatrix(matrix);
    }

    public Drawable smalldarwable(Drawable drawable){
        int Dwidth=drawable.getIntrinsicWidth();
        int Dheight=drawable.getIntrinsicHeight();
        Matrix matrix=new Matrix();
        Bitmap bitmap=drawableToBitmap(drawable);
        float width_factor;
        // Only drawables taller than 4096 are scaled, uniformly, e.g. 1000x8192 uses factor 0.5
        // and becomes 500x4096; smaller ones are returned as given.
        if(Dheight>4096){
            width_factor=4096/(float)Dheight;
            matrix.postScale(width_factor,width_factor);
            bitmap=Bitmap.createBitmap(bitmap,0,0,Dwidth,Dheight,matrix,true);
            drawable=new BitmapDrawable(null,bitmap);
        }
        return drawable;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth(); // 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565 at two bytes per pixel with no alpha; all others keep alpha
        // with ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;  //取 drawable 的颜色格式
        // Needs a positive intrinsic width and height, since the bitmap is sized from them.
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应 bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
        // Setting bounds to the full intrinsic size makes draw fill the whole bitmap; it also
        // leaves the drawable's bounds changed.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把 drawable 内容画到画布中
        return bitmap;
    }

    /**
     * Builds the same width-fit matrix as fetFullScreen but returns it unapplied, so the caller
     * decides when to set it.
     */
    public Matrix rewind(Context conn,ImageView imageView){
        Matrix matrix=new Matrix();
        matrix.set(imageView.getImageMatrix());

        WindowManager windowManager= (WindowManager) conn.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Drawable drawable=imageView.getDrawable();
        matrix.setValues(new float[]
                { 1,0,0,
                  0,1,0,
                  0,0,1});//设定矩阵为单位矩阵，相当于复位操作。
        int drawableWidth=drawable.getIntrinsicWidth();
        float scale;
        if (drawableWidth < screenWidth){ //放大
            scale =  screenWidth / (float)drawableWidth;
        } else if (drawableWidth > screenWidth){//缩小
            scale =  screenWidth / (float) drawableWidth;
        }else {
            scale=1.0f;
        }
        matrix.postScale(scale, scale, 0, 0);//矩阵后乘，做scale的缩放
        return (matrix);
    }

    public static void biggerDraw(Context conn,ImageView imageView){
        int pHeight=imageView.getLayoutParams().height;
        int pWidth=imageView.getLayoutParams().width;
        // Grows each side by a truncated ten percent: 300 becomes 330, and 305 becomes 335. The
        // current params must hold pixel sizes, and the fresh params carry none of the old
        // constraints or margins.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(pWidth+(int)(pWidth*0.1),
                pHeight+(int)(pHeight*0.1));
        imageView.setLayoutParams(lp);
    }

    public static void smallerDraw(Context conn,ImageView imageView){
        int pHeight=imageView.getLayoutParams().height;
        int pWidth=imageView.getLayoutParams().width;
        // Shrinks each side by a truncated ten percent, so it is not an exact inverse: 300 grown
        // to 330 then shrunk gives 297.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(pWidth-(int)(pWidth*0.1),
                pHeight-(int)(pHeight*0.1));
        imageView.setLayoutParams(lp);
    }
}

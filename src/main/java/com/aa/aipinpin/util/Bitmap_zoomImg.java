/*
 * Scales bitmaps proportionally through a Matrix and Bitmap.createBitmap: zoomImg brings the
 * longer side to 4096, minBitmapH brings it to 200, and minBitmapW brings the width to a value the
 * caller passes. All three write their result into one shared static field. So a null input
 * returns whatever any of the three produced last, or null before the first scaling.
 */
package com.aa.aipinpin.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/*
* @Description: 实现图片的宽高度等比例缩放，较长的一边缩放为4096
* @Param:  直接将bitmap传入即可
* @return:  Bitmap，bm为空时返回上一次缩放的结果
*/
public class Bitmap_zoomImg {
    /**
     * Shared by all three methods, and only overwritten when a non-null bitmap is passed.
     */
    private static Bitmap newbm;
    public static Bitmap zoomImg(Bitmap bm) {
        if (bm != null) {//判断bm是否为空
            // 获得图片的宽高
            int width = bm.getWidth();
            int height = bm.getHeight();

            int mHeigth = 4096;
            // 设置缩放比例
            float scaleW, scaleH;

            // Square images take the else branch, so their height becomes 4096. The wide branch
            // first rounds the target height down in integer math: 8000x4000 gives 4000*4096/8000
            // = 2048, scale 2048/4000 = 0.512, result 4096x2048. Images smaller than 4096 are
            // scaled up too.
            if (width > height) {//判断图片较宽还是较高
                // 图片较宽：宽度缩放为4096
                scaleW = scaleH = (float) (height * mHeigth / width) / height;
            } else {      // 图片高度不小于宽度：高度缩放为4096
                scaleW = scaleH = (float) mHeigth / height;
            }
            //设置缩放比例
            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleH);

            // 按缩放比例建立新的bitmap
            newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        }

        return newbm;
    }

    /*
     * @Description: 实现图片的宽高度等比例缩放，较长的一边缩放为200，作为搜索栏图片
     * @Param:  直接将bitmap传入即可
     * @return:  Bitmap，bm为空时返回上一次缩放的结果
     */
    public static Bitmap minBitmapH(Bitmap bm) {
        if (bm != null) {//判断bm是否为空
            // 获得图片的宽高
            int width = bm.getWidth();
            int height = bm.getHeight();

            int mHeigth = 200;
            // 设置缩放比例
            float scaleW, scaleH;

            if (width > height) {//判断图片较宽还是较高
                // 图片较宽：宽度缩放为200
                scaleW = scaleH = (float) (height * mHeigth / width) / height;
            } else {      // 图片高度不小于宽度：高度缩放为200
                scaleW = scaleH = (float) mHeigth / height;
            }
            //设置缩放比例
            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleH);

            // 按缩放比例建立新的bitmap
            newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        }

        return newbm;
    }


    /*
     * @Description: 按指定宽度对图片进行等比例缩放
     * @Param:  bm 原图，mWidth 缩放后的宽度
     * @return:  Bitmap，bm为空时返回上一次缩放的结果
     */
    public static Bitmap minBitmapW(Bitmap bm,float mWidth) {
        if (bm != null) {//判断bm是否为空
            // 获得图片的宽高
            int width = bm.getWidth();
            int height = bm.getHeight();

            //根据要压缩的宽度进行压缩
            float scaleW, scaleH;
            // Float division, so a width of 1000 with mWidth 500 gives 0.5. A bitmap narrower than
            // mWidth is enlarged.
            scaleW = scaleH = mWidth / width;

            //设置缩放比例
            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleH);

            // 按缩放比例建立新的bitmap
            newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        }

        return newbm;
    }
}

/*
 * Runs a pick, crop and save flow for an image, by default an avatar. onCreate opens the gallery
 * at once, and the picked image goes to the Crop library at the aspect given by the width and
 * height extras. onActivityResult then decodes the cropped temp.jpg, rotates it by its EXIF
 * orientation and writes it as name.jpg under DestinationConfig.DESTINATION_FILE. The caller gets
 * RESULT_OK only after a successful save; every other path finishes with the default
 * RESULT_CANCELED.
 */
package com.aa.aipinpin.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.aa.aipinpin.R;
import com.aa.aipinpin.net.DestinationConfig;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetRoundHeadImageActivity extends AppCompatActivity {
    public static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    private ImageView photo;
    private ImageView photo2;
    Button bt_sure;
    int width;
    int heighjt;
    Bitmap bitmap;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_round_head_image);
        // Missing extras default to 1 and 1, giving a square crop. The name defaults to avatar, so
        // the file becomes avatar.jpg.
        heighjt = getIntent().getIntExtra("height", 1);
        width = getIntent().getIntExtra("width", 1);
        name = getIntent().getStringExtra("name");
        if (name == null) {
            name = "avatar";
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /*
     * 按 width:heighjt 的比例裁剪图片，裁剪结果保存到临时文件 temp.jpg
     *
     * @param uri
     *            ：图片的uri
     */
    private void crop(Uri uri) {
        // A leftover temp.jpg from an earlier run is deleted before the crop writes a new one.
        File file = new File(DestinationConfig.DESTINATION_FILE + "/temp.jpg");
        if (file.exists()) {
            file.delete();
        }
        // The crop result comes back to onActivityResult with Crop.REQUEST_CROP.
        Crop.of(uri, Uri.fromFile(file)).withAspect(width, heighjt).start(this);
    }

    /**
     * 读取照片exif信息中的旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            // Only the plain rotations map to degrees. Flipped or transposed orientations, a
            // missing tag and a read error all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     *
     * @param angle  被旋转角度
     * @param bitmap 图片对象
     * @return 旋转后的图片
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        // At 90 or 270 degrees the result has its width and height swapped, so 300x200 becomes
        // 200x300.
        matrix.postRotate(angle);
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        returnBm = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return returnBm;
    }

    /*
     * 当获取到图片后执行
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST_GALLERY) { // 相册选择图片
            // Backing out of the picker gives null data, which cancels the whole flow.
            if (data != null) {
                crop(data.getData());

            } else {
                Toast.makeText(this, "取消了图片选择", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) { // 裁剪完成
            if (data != null) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(DestinationConfig.DESTINATION_FILE + "/temp.jpg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Decoded from the temp file that Crop wrote, not from data; data is only checked
                // for null.
                bitmap = BitmapFactory.decodeStream(fis);
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 修正图像旋转
                bitmap = rotaingImageView(
                        readPictureDegree(DestinationConfig.DESTINATION_FILE + "/temp.jpg"),
                        bitmap
                );
                try {
                    File file_ = new File(DestinationConfig.DESTINATION_FILE + "/" + name
                            + ".jpg");
                    File file2 = new File(DestinationConfig.DESTINATION_FILE + "/temp.jpg");
                    FileOutputStream fos = new FileOutputStream(file_);
                    // Re-encoded at JPEG quality 100, so the rotated pixels are kept in a newly
                    // written file that carries no EXIF orientation from temp.jpg.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    file2.delete();
                    Uri uri = Uri.fromFile(file_);
                    Intent intent
                            = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                    sendBroadcast(intent);
                    Toast.makeText(this, "保存成功^_^", Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "保存失败啦，请重新试一下噢~", Toast.LENGTH_LONG).show();
                }
                // A failed save leaves the result at RESULT_CANCELED.
                finish();
            }
        } else {
            // Any other request, or a crop that didn't return RESULT_OK, just closes the activity.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

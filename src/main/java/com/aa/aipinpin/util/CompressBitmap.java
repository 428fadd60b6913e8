/*
 * Fetches a URL's body as bytes. When the body is over 128 KiB, it is treated as an image:
 * decoded, scaled to 500 pixels wide through Bitmap_zoomImg.minBitmapW, and re-encoded as JPEG at
 * a quality found by binary search to land under the limit. inputStreamToByte turns the response
 * stream into the byte array that the size check and decoder work on.
 */
package com.aa.aipinpin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CompressBitmap {
    public static byte[] getHtmlByteArray(String url)
    {
        URL htmlUrl = null;
        InputStream inStream = null;
        byte[] data = null;
        try
        {
            htmlUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) htmlUrl.openConnection();
            // Any status other than 200 leaves inStream null, as does a failed connection.
            // inputStreamToByte then throws on the null stream inside its own try and returns
            // null, so this method gives null.
            if(connection.getResponseCode() == 200)
            {
                inStream = connection.getInputStream();
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch(IOException   e)
        {
            e.printStackTrace();
        }

        data = inputStreamToByte(inStream);
        // 超过128K时先缩放到500宽再按质量压缩
        if(data != null && data.length>128*1024)
        {
            Bitmap bitmap=BitmapFactory.decodeByteArray(data,0,data.length);
            // A body that is no image cannot be brought under the limit, so it gives null like a
            // failed download.
            if(bitmap == null)
            {
                return null;
            }

            Bitmap newBitmap = Bitmap_zoomImg.minBitmapW(bitmap,500);

            // Passing true makes compressByQuality recycle the scaled bitmap.
            data = compressByQuality(newBitmap, 128 * 1024, true);
        }

        return data;
    }

    public static byte[] inputStreamToByte(InputStream is)
    {
        try{
            ByteArrayOutputStream bAos=new ByteArrayOutputStream();
            int ch;
            // Reads one byte per call. The streams are closed only when reading succeeds.
            while((ch=is.read())!=-1){
                bAos.write(ch);
            }
            byte[] data = bAos.toByteArray();
            bAos.close();
            is.close();
            return data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    // 二分查找JPEG质量，使压缩结果尽量接近maxSize
    public static byte[] compressByQuality(Bitmap image, long maxSize,
                                          boolean needsRecycle) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = new byte[]{};
        // If quality 100 is already within maxSize, the work ends here. If even quality 0 isn't
        // under maxSize, that quality-0 output is returned even though it exceeds the limit.
        if (baos.size() <= maxSize) {
            byteArray = baos.toByteArray();
        } else {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 0, baos);
            if (baos.size() < maxSize) {
                int left = 0;
                int right = 100;
                int mid = 0;
                // Example: if qualities up to 50 fit, mid runs 50, 75, 62, 56, 53, 51. Each
                // over-limit step lowers right, ending with left 51, right 50, mid 51, so the step
                // below re-encodes at 50.
                while (left < right) {
                    mid = (left + right) / 2;
                    baos.reset();
                    image.compress(Bitmap.CompressFormat.JPEG, mid, baos);
                    long now = baos.size();
                    if (now == maxSize) {
                        break;
                    } else if (now > maxSize) {
                        right = mid - 1;
                    } else {
                        left = mid + 1;
                    }
                }
                // When the search ended by going over the limit, the image is compressed again at
                // left - 1, the highest quality found under the limit (quality 0 if none was).
                mid -= 1;
                if(right == mid)
                {
                    baos.reset();
                    image.compress(Bitmap.CompressFormat.JPEG, Math.max(left - 1, 0), baos);
                }
                byteArray = baos.toByteArray();
            } else {
                byteArray = baos.toByteArray();
            }
        }

        if(needsRecycle && image.isRecycled() == false)
            image.recycle();

        return byteArray;

    }

}

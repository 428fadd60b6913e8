/*
 * Does the two native transcode calls in Java through ImageIO rather than Fresco's native library:
 * it decodes, scales both sides by scaleNumerator/8, turns and mirrors in one affine transform,
 * and re-encodes as JPEG at quality/100.
 */
package com.aa.aipinpin.shadows;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Fresco's native JPEG transcoder (libnative-imagetranscoder.so) through the JDK's
 * ImageIO: scale by scaleNumerator/8, turn (and for EXIF orientations mirror), write at quality.
 */
@Implements(className = "com.facebook.imagepipeline.nativecode.NativeJpegTranscoder", isInAndroidSdk = false)
public class ShadowNativeJpegTranscoder {

    @Implementation
    protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle,
                                              int scaleNumerator, int quality) throws IOException {
        transcode(in, out, rotationAngle / 90, false, scaleNumerator, quality);
    }

    @Implementation
    protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out, int exifOrientation,
                                                                 int scaleNumerator, int quality) throws IOException {
        // EXIF 1..8 as (mirror first, then clockwise quarter turns)
        int[] turns = {0, 0, 0, 2, 2, 3, 1, 1, 3};
        boolean mirror = exifOrientation == 2 || exifOrientation == 4 || exifOrientation == 5 || exifOrientation == 7;
        transcode(in, out, exifOrientation >= 1 && exifOrientation <= 8 ? turns[exifOrientation] : 0, mirror, scaleNumerator, quality);
    }

    private static void transcode(InputStream in, OutputStream out, int quarterTurns, boolean mirror,
                                  int scaleNumerator, int quality) throws IOException {
        BufferedImage src = ImageIO.read(in);
        if (src == null) {
            throw new IOException("not a readable image");
        }
        // Sizes round down but never go below 1, so a 100-pixel side at scaleNumerator 3 gives
        // 300/8 = 37.
        int w = Math.max(1, src.getWidth() * scaleNumerator / 8);
        int h = Math.max(1, src.getHeight() * scaleNumerator / 8);
        boolean swap = quarterTurns % 2 != 0;
        BufferedImage dst = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_RGB);
        AffineTransform t = new AffineTransform();
        t.translate(dst.getWidth() / 2.0, dst.getHeight() / 2.0);
        t.quadrantRotate(quarterTurns);
        t.scale(mirror ? -1 : 1, 1);
        t.translate(-w / 2.0, -h / 2.0);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.transform(t);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(dst, null, null), param);
        } finally {
            writer.dispose();
        }
    }
}

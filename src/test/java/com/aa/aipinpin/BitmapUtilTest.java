/*
 * Robolectric tests for the two bitmap helpers, judged only by the size, bytes and identity of
 * what comes back. The download test feeds one local mock server four queued replies: a large PNG,
 * a short text body, a 404 and a large body of zero bytes. It expects the large image scaled and
 * recompressed, the small body returned unchanged, and null for both the failure and the
 * undecodable body. The other tests check the scaling rules for each long side and the quality
 * search in compressByQuality against reference JPEG encodings.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aa.aipinpin.util.Bitmap_zoomImg;
import com.aa.aipinpin.util.CompressBitmap;

import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bitmap_zoomImg and CompressBitmap. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {
    /**
     * RGB_565 has no alpha channel, so these blank test bitmaps stay small when compressed.
     */
    private static Bitmap blank(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
    }

    /**
     * Compares one "WxH" string, so a failure message shows both dimensions at once.
     */
    private static void assertSize(int w, int h, Bitmap bitmap) {
        assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * Reference encoding for a given quality; the tests compare bytes, so they depend on JPEG
     * output being the same for the same bitmap and quality.
     */
    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    @Test
    public void downloadOver128KbIsScaledTo500WideAndCompressed() throws Exception {
        // MockWebServer hands out queued responses in order and ignores the path, so the four
        // requests below must be made in this order.
        MockWebServer server = new MockWebServer();
        byte[] big = ImageCacheTest.png(1000, 800);
        server.enqueue(new MockResponse().setBody(new Buffer().write(big)));
        server.enqueue(new MockResponse().setBody("small"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("small"));
        // Served fourth: 200 KB of zero bytes, over the 128 KB threshold but not decodable as an
        // image.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[200 * 1024])));
        try {
            byte[] data = CompressBitmap.getHtmlByteArray(server.url("/p.png").toString());
            // Guards the test's premise: the source image must exceed 128 KB, or no compression
            // path would run.
            assertTrue(big.length > 128 * 1024);
            assertTrue(data.length <= 128 * 1024);
            // Scaling to 500 wide keeps the aspect ratio: 800 * 500 / 1000 = 400.
            assertSize(500, 400, BitmapFactory.decodeByteArray(data, 0, data.length));
            assertEquals("small", new String(CompressBitmap.getHtmlByteArray(server.url("/s").toString())));
            assertNull(CompressBitmap.getHtmlByteArray(server.url("/gone").toString()));
            // over 128K but no image: not the last image's bitmap
            assertNull(CompressBitmap.getHtmlByteArray(server.url("/zeros").toString()));
        } finally {
            // Shut down in finally so the server's port is released even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void zoomToLongSideOrWidthAndNullGivesLastResult() {
        // The long side 5000 is brought to 4096, a factor of 0.8192, which gives a height of 2500
        // * 0.8192 = 2048.
        assertSize(4096, 2048, Bitmap_zoomImg.zoomImg(blank(5000, 2500)));
        // Here height is the long side: the width becomes 100 * 0.8192 = 81.92, which comes out as
        // 82.
        assertSize(82, 4096, Bitmap_zoomImg.zoomImg(blank(100, 5000)));
        // With both orientations below, the longer side ends at 200: 400x100 becomes 200x50 and
        // 50x400 becomes 25x200.
        assertSize(200, 50, Bitmap_zoomImg.minBitmapH(blank(400, 100)));
        assertSize(25, 200, Bitmap_zoomImg.minBitmapH(blank(50, 400)));
        Bitmap byWidth = Bitmap_zoomImg.minBitmapW(blank(1000, 400), 500);
        assertSize(500, 200, byWidth);
        // A null input returns the very same object that the earlier minBitmapW call produced, so
        // the helpers share one stored last result.
        assertSame(byWidth, Bitmap_zoomImg.zoomImg(null));
    }

    @Test
    public void compressByQualityBranches() {
        Bitmap small = blank(10, 10);
        // A limit of 1 << 20 = 1048576 bytes is far above the quality-100 size, so the first
        // encoding is returned and, with false, the bitmap is not recycled.
        assertArrayEquals(jpeg(small, 100), CompressBitmap.compressByQuality(small, 1 << 20, false));
        assertFalse(small.isRecycled());
        // A one-byte limit can never be met, so the search runs down to quality 0, and true
        // recycles the input.
        assertArrayEquals(jpeg(small, 0), CompressBitmap.compressByQuality(small, 1, true));
        assertTrue(small.isRecycled());

        // a limit just over quality 68's size: the search ends near quality 68, within the limit
        Bitmap noise = ImageCacheTest.noise(200, 200);
        // A noisy image makes the size follow quality closely, so a limit one byte over quality
        // 68's size pins where the search stops.
        int limit = jpeg(noise, 68).length + 1;
        byte[] out = CompressBitmap.compressByQuality(noise, limit, false);
        // The lower bound at quality 66 allows for the search stepping past 68 by a small amount.
        assertTrue(out.length >= jpeg(noise, 66).length && out.length <= limit);
    }
}

/*
 * Tests the image cache against a local MockWebServer. The helpers build PNG bytes that barely
 * compress, serve them, and seed cache files at the paths given by cached(). show() then runs
 * setImageDownloadable from either CacheImageUtils class on a worker thread and drains the main
 * looper, so the posted drawable can be read. Each test queues only the responses it expects to be
 * fetched, and request counts and paths prove which fetches happened. Downloader.downloadFile and
 * Downloader.decode are also called directly, to check redirects, retries, escapes, dropped
 * connections and missing files.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.aa.aipinpin.cache.Downloader;
import com.aa.aipinpin.net.DestinationConfig;
import com.aa.aipinpin.util.CacheImageUtils;
import com.aa.aipinpin.util.Md5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Image cache over a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    {
        // JUnit builds a new instance for each test method, so every test gets a fresh server and
        // an empty response queue.
        QueueDispatcher dispatcher = new QueueDispatcher();
        dispatcher.setFailFast(true); // an unplanned request gets 404 instead of waiting
        server.setDispatcher(dispatcher);
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /** Random opaque pixels: they hardly compress. */
    static Bitmap noise(int w, int h) {
        int[] pixels = new int[w * h];
        // Seeded from the size, so equal sizes give equal pixels and equal PNG bytes; png(40, 30)
        // uses seed 40 * 31 + 30 = 1270.
        Random random = new Random(w * 31 + h);
        // OR-ing 0xff000000 sets the alpha byte of each ARGB_8888 pixel to full and leaves the
        // colour bytes random.
        for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt() | 0xff000000;
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value; the random pixels keep the output large, so tests can
        // cross the 1 KB limits on purpose.
        noise(w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private MockResponse image(byte[] bytes) {
        return new MockResponse().setBody(new Buffer().write(bytes));
    }

    private static File cached(String url) {
        // Rebuilds the name the code under test must use: DestinationConfig.CACHE, the prefix as
        // written, Md5.getMD5 of the whole URL, then .aa. The file assertions only pass if the
        // naming matches.
        return new File(DestinationConfig.CACHE, "LovelySweetShe" + Md5.getMD5(url) + ".aa");
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** As the adapters call it, on a thread of its own; then the main looper shows the result. */
    private ImageView show(String url, boolean postAdapterCopy) throws InterruptedException {
        ImageView view = new ImageView(context);
        // Two classes share the simple name CacheImageUtils: the one in the cache package runs
        // when postAdapterCopy is true, the util one otherwise.
        com.aa.aipinpin.cache.CacheImageUtils copy = new com.aa.aipinpin.cache.CacheImageUtils();
        CacheImageUtils utils = new CacheImageUtils();
        copy.setContext(context);
        utils.setContext(context);
        Thread thread = new Thread(() -> {
            if (postAdapterCopy) copy.setImageDownloadable(url, view);
            else utils.setImageDownloadable(url, view);
        });
        thread.start();
        thread.join();
        // join only waits for the worker thread; running the queued main-looper work is what puts
        // the posted image into the view.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static Bitmap bitmap(ImageView view) {
        // Throws if the view holds no BitmapDrawable, so a missing image fails the test instead of
        // passing silently.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void downloadsToCacheAndShowsItBothCopies() throws Exception {
        byte[] png = png(40, 30);
        for (boolean postAdapterCopy : new boolean[] {false, true}) {
            // A distinct path per copy gives each pass its own cache file; a shared one would let
            // the second pass reuse the first pass's file.
            String path = "/" + postAdapterCopy + ".png", url = server.url(path).toString();
            server.enqueue(image(png));
            assertEquals(40, bitmap(show(url, postAdapterCopy)).getWidth());
            assertEquals(path, server.takeRequest().getPath());
            // The cache keeps the response bytes unchanged, not a re-encoded bitmap.
            assertArrayEquals(png, Files.readAllBytes(cached(url).toPath()));
        }
    }

    @Test
    public void cachedFileOver1KbIsReusedAndShrunkSmallOneFetchedAgain() throws Exception {
        String big = server.url("/big.png").toString();
        // 2 x 5000 noise pixels compress to far more than 1 KB, so this seeded file is reused and
        // no response is queued for it.
        write(cached(big), png(2, 5000));
        // A height of 5000 comes back as 4096, so an oversized cached picture is scaled down
        // before it is shown.
        assertEquals(4096, bitmap(show(big, false)).getHeight());

        String small = server.url("/small.png").toString();
        // Exactly 1024 zero bytes are not reused, so the code falls back to the network for this
        // URL.
        write(cached(small), new byte[1024]);
        byte[] png = png(40, 40);
        server.enqueue(image(png));
        assertEquals(40, bitmap(show(small, true)).getWidth());
        // Only one request in all: the big picture came from its file.
        assertEquals(1, server.getRequestCount());
        assertEquals("/small.png", server.takeRequest().getPath());
        assertArrayEquals(png, Files.readAllBytes(cached(small).toPath()));
    }

    @Test
    public void bodyOver1KbThatIsNoPictureShowsRefreshBothCopies() throws Exception {
        Bitmap refresh = ((BitmapDrawable) context.getDrawable(R.drawable.refresh)).getBitmap();
        for (boolean postAdapterCopy : new boolean[] {false, true}) {
            String url = server.url("/page" + postAdapterCopy).toString();
            // The body is "<html>" plus 3000 'x' characters (NULs replaced), over 1 KB but not
            // decodable as an image.
            server.enqueue(new MockResponse().setBody("<html>" + new String(new char[3000]).replace('\0', 'x')));
            assertTrue(bitmap(show(url, postAdapterCopy)).sameAs(refresh));
        }
    }

    @Test
    public void statusCodesRedirectsRetryAndEscapes() throws Exception {
        byte[] png = png(40, 40);
        String moved = server.url("/moved").toString();
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/to.png")));
        server.enqueue(image(png));
        // The 302 is followed to /to.png, but the file is still stored under the requested URL's
        // name.
        assertEquals(cached(moved).getPath(), Downloader.downloadFile(moved, 0));
        assertEquals("/moved", server.takeRequest().getPath());
        assertEquals("/to.png", server.takeRequest().getPath());
        assertEquals(png.length, cached(moved).length());

        String denied = server.url("/denied.png").toString();
        server.enqueue(new MockResponse().setResponseCode(403));
        // A 403 and then the picture: the two requests to the same path show that the failed
        // status is retried and the retry's body is saved.
        server.enqueue(image(png));
        assertEquals(cached(denied).getPath(), Downloader.downloadFile(denied, 0));
        assertEquals("/denied.png", server.takeRequest().getPath());
        assertEquals("/denied.png", server.takeRequest().getPath());
        assertEquals(png.length, cached(denied).length());

        String escaped = server.url("/").toString() + "\\u0061.png";
        server.enqueue(image(png));
        Downloader.downloadFile(escaped, 0);
        assertEquals("/a.png", server.takeRequest().getPath());
        // Escapes with non-hex digits, or with too few digits at the end, are left as written.
        assertEquals("Ab\\uZZZZ\\u00", Downloader.decode("\\u0041b\\uZZZZ\\u00"));
        assertNull(Downloader.decode(null));

        String cut = server.url("/cut.png").toString(); // the connection drops halfway
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(png(100, 100)), 1024)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // The path is still returned, but no file is left, so a truncated body never stays in the
        // cache.
        assertEquals(cached(cut).getPath(), Downloader.downloadFile(cut, 0));
        assertFalse(cached(cut).exists());

        String missing = server.url("/missing.png").toString(); // nothing queued: 404
        // With nothing queued, the fail-fast dispatcher answers 404, and downloadFile returns "0"
        // instead of a path.
        assertEquals("0", Downloader.downloadFile(missing, 0));
        Bitmap refresh = ((BitmapDrawable) context.getDrawable(R.drawable.refresh)).getBitmap();
        assertTrue(bitmap(show(missing, false)).sameAs(refresh));
    }
}

package com.aa.aipinpin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the device that launches the app (the start command, not a test): starts the
 * stand-in servers, signs in user 1 as the app's login would, opens the launcher activity in
 * Robolectric, runs the services it starts, waits for the chat connection, then saves the screen
 * as a PNG (-Dscreenshot=path, default target/start-screen.png) and prints the texts it shows.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start(0);
        System.setProperty("aipinpin.api.url", server.url());
        System.setProperty("aipinpin.chat.url", server.url());
        Application app = RuntimeEnvironment.getApplication();
        new User(app).setUserId(1);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> main = Class.forName(launcher.getComponent().getClassName());
        View screen = Robolectric.buildActivity(main.asSubclass(Activity.class), launcher).setup().get()
                .getWindow().getDecorView();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("service started: " + started.getComponent().getShortClassName());
            Class<?> service = Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(service.asSubclass(Service.class), started).create().startCommand(0, 1);
        }
        for (long end = System.currentTimeMillis() + 10000; !server.isOnline(1) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("chat signed in at " + server.url() + ": " + server.isOnline(1));

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/start-screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        printTexts(screen);
        server.shutdown();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Drives SetRoundHeadImageActivity through its two result round trips with ShadowActivity. On
 * launch it sends a pick request. A picked URI makes it send a Crop request that writes to
 * temp.jpg under DestinationConfig.DESTINATION_FILE. The crop result makes it read that file,
 * apply the file's EXIF orientation and save the picture under the requested name. The crop helper
 * has to run after the crop request is seen and before its result is delivered, because the
 * activity reads the file only on that result.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.aa.aipinpin.net.DestinationConfig;
import com.aa.aipinpin.util.SetRoundHeadImageActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Pick a picture, crop it at width:height, turn it upright and save it. */
@RunWith(RobolectricTestRunner.class)
public class SetRoundHeadImageActivityTest {

    private static SetRoundHeadImageActivity start(Intent intent) {
        // setup() runs create, start and resume, so the pick request is already queued when this
        // returns.
        return Robolectric.buildActivity(SetRoundHeadImageActivity.class, intent).setup().get();
    }

    /** Plays the cropper's part: writes the cropped picture where it was asked to. */
    private static void crop(int width, int height, String orientation) throws Exception {
        // This path must equal the output URI of the crop request. The parent directories are
        // created because the destination folder may not exist yet in a fresh test environment.
        File temp = new File(DestinationConfig.DESTINATION_FILE, "temp.jpg");
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            // The bitmap is blank and only its dimensions matter; JPEG quality 90 is arbitrary.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Orientation is written after compressing, because compress writes no EXIF.
        // saveAttributes rewrites the file in place.
        ExifInterface exif = new ExifInterface(temp.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
    }

    @Test
    public void pickedPictureIsCroppedAtTheAspectAndSavedUpright() throws Exception {
        // Width 3 and height 2 become the crop aspect, and name "head" becomes the saved file
        // head.jpg.
        Intent intent = new Intent().putExtra("width", 3).putExtra("height", 2).putExtra("name", "head");
        SetRoundHeadImageActivity activity = start(intent);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // Answering the pick with a content URI is what makes the activity send the crop request.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult cropRequest = shadow.getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, cropRequest.requestCode);
        assertEquals(3, cropRequest.intent.getIntExtra("aspect_x", 0));
        assertEquals(2, cropRequest.intent.getIntExtra("aspect_y", 0));
        File temp = new File(DestinationConfig.DESTINATION_FILE, "temp.jpg");
        assertEquals(Uri.fromFile(temp), cropRequest.intent.getParcelableExtra("output"));

        // The crop is 60x40 and tagged rotate 90, so the upright saved picture must be 40 wide and
        // 60 high.
        crop(60, 40, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        shadow.receiveResult(cropRequest.intent, Activity.RESULT_OK, new Intent());
        Bitmap saved = BitmapFactory.decodeFile(DestinationConfig.DESTINATION_FILE + "/head.jpg");
        assertEquals(40, saved.getWidth());
        assertEquals(60, saved.getHeight());
        // After saving, the temp file is deleted, the result is OK and the activity finishes.
        assertFalse(temp.exists());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPickGivesCanceledAndTheNameDefaultsToAvatar() throws Exception {
        SetRoundHeadImageActivity activity = start(new Intent());
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // Cancelling with null data finishes the activity with RESULT_CANCELED and sends no crop
        // request.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertTrue(activity.isFinishing());

        activity = start(new Intent());
        shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        ShadowActivity.IntentForResult square = shadow.getNextStartedActivityForResult();
        // With no width or height extras the crop aspect defaults to 1:1.
        assertEquals(1, square.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, square.intent.getIntExtra("aspect_y", 0));
        crop(20, 20, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        shadow.receiveResult(square.intent, Activity.RESULT_OK, new Intent());
        // With no name extra the file is saved as avatar.jpg.
        assertTrue(new File(DestinationConfig.DESTINATION_FILE, "avatar.jpg").exists());
    }
}

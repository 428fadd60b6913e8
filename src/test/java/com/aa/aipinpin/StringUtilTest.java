/*
 * Tests KeyBoard against a shadowed InputMethodManager, the format of Md5's digest and what its
 * main prints, and StringUtil's name masking, email suggestions, duration formatting and date
 * formatting. Date checks set the default time zone to Asia/Shanghai, and the zone captured when
 * the test instance was built is restored after each test. Clock-dependent checks compare only
 * readings taken through StringUtil, with tolerances for the time between reads.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.aa.aipinpin.util.KeyBoard;
import com.aa.aipinpin.util.Md5;
import com.aa.aipinpin.util.StringUtil;
import com.baidu.mapapi.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** KeyBoard, Md5 and StringUtil. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
    /**
     * JUnit builds a new instance per test, so this holds the default zone as it was before each
     * test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** As on a device: the input method serves the window whose field has the keyboard. */
    @Implements(InputMethodManager.class)
    public static class ActiveInputMethod extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    @Config(shadows = ActiveInputMethod.class)
    public void keyboardOpensAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText search = new EditText(activity);
        activity.setContentView(search);
        // Focus is requested first so the keyboard has a focused field to serve.
        search.requestFocus();
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        KeyBoard.openKeyboard(activity);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        KeyBoard.HideKeyboard(search);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void md5IsUpperCaseHexAndMainPrintsAPoint() {
        // The digest of "abc" is expected as uppercase hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5.getMD5("abc"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures stdout; the finally block restores it even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Md5.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main prints one LatLng(1, 2) using its toString, followed by a line separator.
        assertEquals(new LatLng(1, 2) + System.lineSeparator(), printed.toString());
    }

    @Test
    public void masksNamesAndListsEmails() {
        // The first two and last two characters are kept and those between become "*", except
        // spaces, which stay as they are. Three characters are returned unchanged.
        assertEquals("ab**ef", StringUtil.shielder("abcdef"));
        assertEquals("ab * de", StringUtil.shielder("ab c de"));
        assertEquals("abc", StringUtil.shielder("abc"));

        List<String> emails = StringUtil.getEmialList("li_1-2");
        // A valid name gives nine suggestions in a fixed order of domains.
        assertEquals(9, emails.size());
        assertEquals("li_1-2@163.com", emails.get(0));
        assertEquals("li_1-2@hotmail.com", emails.get(8));
        // A dot in the name and an empty name both give no suggestions.
        assertTrue(StringUtil.getEmialList("a.b").isEmpty());
        assertTrue(StringUtil.getEmialList("").isEmpty());
        // the pattern names letters, digits, _, - and Chinese characters
        assertEquals(9, StringUtil.getEmialList("张三").size());
        // A tilde is outside the allowed characters, so there are no suggestions.
        assertTrue(StringUtil.getEmialList("a~b").isEmpty());
    }

    @Test
    public void durationsAndZones() throws ParseException {
        // Each unit label is wrapped in a grey font tag for HTML display.
        String grey = "<font color='#757575'>";
        assertEquals("01" + grey + "时</font>02" + grey + "分</font>05" + grey + "秒</font>",
                StringUtil.getHMSfromMillis(3725000));
        assertEquals("01:30", StringUtil.getHMfromMillis(5400000));
        // Hours do not wrap at 24: 90000000 ms gives 25:00.
        assertEquals("25:00", StringUtil.getHMfromMillis(90000000));
        long days25 = 2160000000L; // over Integer.MAX_VALUE
        assertEquals("600:00", StringUtil.getHMfromMillis(days25));
        assertEquals("600" + grey + "时</font>00" + grey + "分</font>00" + grey + "秒</font>", StringUtil.getHMSfromMillis(days25));
        // Hours are dropped: 62 minutes and 5 s show as 02:05.
        assertEquals("02:05", StringUtil.getMMSSfromMillis(3725000));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // With null as the first argument, the UTC ISO time is converted to the default zone,
        // eight hours ahead.
        assertEquals("2019-12-20 08:00:00", StringUtil.setTimeZone(null, "2019-12-20T00:00:00.000+0000"));
        long instant = 1576800000000L; // 2019-12-20 00:00 UTC
        // Parsing the local string gives back the UTC instant.
        assertEquals(instant, StringUtil.getMillformDate("2019-12-20 08:00:00"));
        assertEquals("2019-12-20", StringUtil.getTimeDate(new Date(instant)));
        assertEquals("2019-12-20 08:00", StringUtil.getTimeymdhm(new Date(instant)));
        assertEquals("2019-12-20 08:00:00", StringUtil.getTimeymdhms(new Date(instant)));

        // each against the app's own clock read, so that no test-side reading is compared with it
        String ahead = StringUtil.setTimeZone(null, StringUtil.getTimeNow()); // same pattern both ways
        // The tolerance of 1000 ms covers the two clock reads falling on either side of a second
        // boundary.
        assertEquals(120000, StringUtil.getMillformDate(ahead) - StringUtil.getMillformDate(StringUtil.getTimeymdhms()), 1000);
        long tomorrow = StringUtil.getMillformDate(StringUtil.getTimeymdhm(1) + ":00");
        // One day apart at minute precision, with 60000 ms of tolerance in case the two reads
        // straddle a minute.
        assertEquals(86400000, tomorrow - StringUtil.getMillformDate(StringUtil.getTimeymdhm(0) + ":00"), 60000);
    }
}

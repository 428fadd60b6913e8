/*
 * User reads and writes the SharedPreferences file "UserInfo", so a value set through one instance
 * is visible through any other. clearUser leaves only the bdcity key, and the city then reads back
 * as 武汉市 rather than the value set before. The other fields fall back to defaults: null token, 0
 * id and "0" telephone. List setters store sets, so duplicates collapse, while the unset defaults
 * differ: tags and follow ids are null, recent keywords an empty list.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.aa.aipinpin.entity.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in profile in SharedPreferences "UserInfo". */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

    @Test
    public void profileIsSharedByEveryUserAndLogoutKeepsTheCity() {
        User login = new User(context);
        login.setAccount("a@b.c");
        // An id beyond int range shows the user id is stored as a long.
        login.setUserId(9000000001L);
        login.setToken("tok");
        login.setUserName("小明");
        login.setBd_city("北京市");

        User screen = new User(context); // each screen builds its own
        assertEquals("a@b.c", screen.getAccount());
        assertEquals(9000000001L, screen.getUserId());
        assertEquals("tok", screen.getToken());
        assertEquals("小明", screen.getUserName());
        assertEquals("北京市", screen.getBd_city());
        assertEquals("北京市", prefs.getString("bdcity", null));

        screen.clearUser();
        // Only the city key survives clearUser.
        assertEquals(Collections.singleton("bdcity"), prefs.getAll().keySet());
        // The earlier instance sees the cleared state, and the city is 武汉市, not 北京市.
        assertEquals("武汉市", login.getBd_city());
        assertNull(login.getToken());
        assertEquals(0, login.getUserId());
        assertEquals("0", login.getTelephone());
    }

    @Test
    public void listsAreSetsAndKeysAsStated() {
        User user = new User(context);
        assertNull(user.getTags());
        assertNull(user.getFollowIdList());
        assertTrue(user.getKeyword_recent().isEmpty());

        // Duplicates collapse because tags are stored as a set. Order is not kept, so the
        // comparison is made as sets.
        user.setTags(Arrays.asList("a", "b", "a"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(user.getTags()));
        assertEquals(2, user.getTags().size());
        user.setKeyword_recent(Arrays.asList("面", "面"));
        assertEquals(Collections.singletonList("面"), user.getKeyword_recent());
        user.setFavoriteList(Collections.<String>emptyList());
        assertTrue(user.getFavoriteList().isEmpty());

        user.setFollowIdList(Arrays.asList("7"));
        // Stored under the key "followeIdList" as a string set.
        assertEquals(Collections.singleton("7"), prefs.getStringSet("followeIdList", null));
        assertEquals(Arrays.asList("7"), user.getFollowIdList());

        // Stored as a long and read back unchanged at the int maximum.
        user.setAccountEx(Integer.MAX_VALUE);
        assertEquals(Integer.MAX_VALUE, prefs.getLong("accountEx", 0));
        assertEquals(Integer.MAX_VALUE, user.getAccountEx());
    }
}

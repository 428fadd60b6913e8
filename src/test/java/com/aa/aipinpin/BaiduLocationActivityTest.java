/*
 * Drives BaiduLocationActivity under Robolectric in the three modes chosen by the type extra, with
 * a user position stored before each test. Each test opens the screen through open and feeds input
 * through the map's click listener, the search box, list rows, touch events or
 * LocationClient.setDevicePosition. It then advances the main looper with idle so posted work
 * runs, and checks texts, markers, map status and the result intent. The helpers read state back
 * from the map and the list, and markers assumes each overlay is a MarkerOptions.
 */
package com.aa.aipinpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.widget.PullRefreshRecyclerView;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map screen picks (type 0), shows (type 1) and searches (type 2) a place. */
@RunWith(RobolectricTestRunner.class)
public class BaiduLocationActivityTest {
    // The stored position, also the point callers send; places.tsv lies around it.
    private static final float LAT = 30.53f, LNG = 114.36f;
    private static final LatLng CAFE = new LatLng(30.5328, 114.3654);        // 13 m from 青枫咖啡馆
    private static final LatLng DONGHU = new LatLng(30.526335, 114.367369);  // 东湖餐厅
    private static final LatLng LUOYU = new LatLng(30.532741, 114.361838);   // 珞喻餐厅
    private static final LatLng NOWHERE = new LatLng(30.70, 114.60);      // no place within 1 km
    /**
     * Set by open. Each test calls open before any helper that reads views from it.
     */
    private Activity activity;

    @Before
    public void storeUser() {
        // Stored through User with the application context before each test. The pick test expects
        // this address and city on opening and the map centred at this point.
        User user = new User(RuntimeEnvironment.getApplication());
        user.setLatitude(LAT);
        user.setLongitude(LNG);
        user.setBd_city("武汉市");
        user.setBd_adress("武汉市洪山区珞喻路1号");
    }

    @After
    public void deviceHasNoFix() {
        // setDevicePosition is static, so a position set in one test would otherwise carry into
        // the next.
        LocationClient.setDevicePosition(null);
    }

    private void open(int type, Intent extras) {
        // The position goes in as float extras, and result positions come back through
        // getFloatExtra, hence the float casts in the asserts. setup() takes the activity through
        // create, start and resume before the test touches it.
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), BaiduLocationActivity.class)
                .putExtra("latitude", LAT).putExtra("longitude", LNG).putExtra("type", type);
        activity = Robolectric.buildActivity(BaiduLocationActivity.class, intent).setup().get();
    }

    private BaiduMap map() {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs tasks posted or delayed within
        // that span. Tests wait 100 ms after taps, 300 ms after typing and up to 2000 ms for
        // location fixes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<LatLng> markers() {
        List<LatLng> list = new ArrayList<>();
        // Casts each overlay, so any overlay that is not a marker fails with ClassCastException.
        for (OverlayOptions o : map().getOverlays()) list.add(((MarkerOptions) o).getPosition());
        return list;
    }

    private static void assertAt(LatLng expected, LatLng actual) {
        // A tolerance of 1e-6 degrees, about 0.1 m of latitude.
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    private void assertCentre(LatLng expected, float zoom) {
        assertAt(expected, map().getMapStatus().target);
        // Zoom must match exactly, with delta 0.
        assertEquals(zoom, map().getMapStatus().zoom, 0);
    }

    private PullRefreshRecyclerView list() {
        return activity.findViewById(R.id.rcv_address);
    }

    private String row(int position, int id) {
        // Returns null for a row that has not been laid out, so only rows on screen can be read.
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
        // The search is expected to have finished within 300 ms of idling after the text change.
        idle(300);
    }

    private void pullDown() {
        long t = SystemClock.uptimeMillis();
        // The drag from y 20 to y 200 covers 180 px. PullRefreshRecyclerView needs more than 60
        // dp, which holds for any density below 3, and the list must be at its top.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        idle(300);
    }

    @Test
    public void pickByTapReturnsPointAddressAndCity() {
        open(0, new Intent());
        assertEquals("武汉市洪山区珞喻路1号", text(R.id.tv_address));
        assertEquals("武汉市", text(R.id.tv_city));
        assertCentre(new LatLng(LAT, LNG), 17);

        // The tap must leave one marker at CAFE and show the street address of the nearest place.
        map().getOnMapClickListener().onMapClick(CAFE);
        idle(100);
        assertEquals(1, markers().size());
        assertAt(CAFE, markers().get(0));
        assertEquals("武汉市洪山区珞喻路129号", text(R.id.tv_address));

        activity.findViewById(R.id.btn_sure_location).performClick();
        // Confirming finishes with result code 10 and the picked point, address and city.
        assertEquals(10, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals((float) CAFE.latitude, result.getFloatExtra("latitude", 0), 0);
        assertEquals((float) CAFE.longitude, result.getFloatExtra("longitude", 0), 0);
        assertEquals("武汉市洪山区珞喻路129号", result.getStringExtra("address"));
        assertEquals("武汉市", result.getStringExtra("city"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void displayShowsGivenPointAndCloses() {
        open(1, new Intent().putExtra("address", "武汉市武昌区东湖路18号").putExtra("city", "武汉市"));
        // A fix arriving in display mode must change nothing. The given point keeps its marker and
        // zoom 21, the my-location button stays hidden and no location data is set.
        LocationClient.setDevicePosition(DONGHU);
        idle(2000);
        assertEquals("武汉市武昌区东湖路18号", text(R.id.tv_address));
        assertEquals("武汉市", text(R.id.tv_city));
        assertEquals(1, markers().size());
        assertAt(new LatLng(LAT, LNG), markers().get(0));
        assertCentre(new LatLng(LAT, LNG), 21);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_mylocation).getVisibility());
        assertNull(map().getLocationData());

        // In this mode the button reads "返回" and closes with RESULT_CANCELED.
        assertEquals("返回", text(R.id.btn_sure_location));
        activity.findViewById(R.id.btn_sure_location).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void searchListsNearbyPlacesAndRowIsPicked() {
        open(2, new Intent());
        search("餐厅");
        View panel = activity.findViewById(R.id.cl_chooseaddress);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("珞喻餐厅", row(0, R.id.tv_poi_name));
        assertEquals("洪山区珞喻路101号", row(0, R.id.tv_poi_address));
        // 351 stays in metres. Row 2 at "1.2km" exercises AddressAdapter's truncation to one
        // decimal.
        assertEquals("351m", row(0, R.id.tv_poi_distance));
        assertEquals("楚河餐厅", row(2, R.id.tv_poi_name));
        assertEquals("1.2km", row(2, R.id.tv_poi_distance));
        // Ten markers, the first at LUOYU, which is the place of row 0.
        assertEquals(10, markers().size());
        assertAt(LUOYU, markers().get(0));
        // centred on the ten markers' box and zoomed out from 17 to show them
        double n = -90, s = 90, e = -180, w = 180;
        for (LatLng m : markers()) {
            n = Math.max(n, m.latitude);
            s = Math.min(s, m.latitude);
            e = Math.max(e, m.longitude);
            w = Math.min(w, m.longitude);
        }
        assertAt(new LatLng((n + s) / 2, (e + w) / 2), map().getMapStatus().target);
        assertTrue(map().getMapStatus().zoom < 17);

        // Cancel hides the result panel without emptying it, and tapping the toolbar shows it
        // again with row 2 still there.
        activity.findViewById(R.id.tv_cancel_search).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.cl_search_toolbar).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Picking row 2 closes the panel, shows the place name, leaves one marker and centres on
        // it at zoom 21.
        list().findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("楚河餐厅", text(R.id.tv_address));
        assertEquals(1, markers().size());
        assertCentre(markers().get(0), 21);

        LatLng picked = markers().get(0);
        activity.findViewById(R.id.btn_sure_location).performClick();
        assertEquals(10, shadowOf(activity).getResultCode());
        assertEquals("楚河餐厅", shadowOf(activity).getResultIntent().getStringExtra("address"));
        assertEquals((float) picked.latitude, shadowOf(activity).getResultIntent().getFloatExtra("latitude", 0), 0);
        assertEquals("武汉市", shadowOf(activity).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void footerTellsMoreNoMoreNoDataAndError() {
        open(2, new Intent());
        search("餐厅");   // 12 within 20 km (a 13th lies 31 km away): a full first page
        PullRefreshRecyclerView list = list();
        // A full first page leaves the footer offering more.
        assertEquals("上拉加载更多", list.mFooterView.getText().toString());

        list.scrollBy(0, 100000);   // the end shows: page 1, the last two, appended
        idle(300);
        // 12 places plus the footer row. The markers stay at the first page's ten.
        assertEquals(12 + 1, list.getAdapter().getItemCount());
        assertEquals("没有更多了", list.mFooterView.getText().toString());
        assertEquals(10, markers().size());

        list.scrollToPosition(0);
        idle(100);
        pullDown();   // refresh: page 0 replaces the list
        // After the refresh, 10 places plus the footer.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        assertEquals("上拉加载更多", list.mFooterView.getText().toString());

        search("");   // an empty box sends nothing; refreshing it is an error that keeps the list
        pullDown();
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        assertEquals("没有更多了", list.mFooterView.getText().toString());

        search("火锅");
        // Only the footer row remains.
        assertEquals(0 + 1, list.getAdapter().getItemCount());
        assertEquals("暂无数据", list.mFooterView.getText().toString());
    }

    @Test
    public void reverseGeocodeNamesTappedPointOrPoi() {
        open(0, new Intent());
        map().getOnMapClickListener().onMapClick(CAFE);   // street address of the nearest place
        idle(100);
        assertEquals("武汉市洪山区珞喻路129号", text(R.id.tv_address));

        // A POI tap shows the POI name with its city and district and still leaves a single
        // marker.
        map().getOnMapClickListener().onMapPoiClick(new MapPoi("小石书店", new LatLng(30.5433, 114.3627)));
        idle(100);
        assertEquals("武汉市武昌区小石书店", text(R.id.tv_address));
        assertEquals(1, markers().size());

        map().getOnMapClickListener().onMapClick(NOWHERE);   // nothing within 500 m: texts stay
        idle(100);
        // The marker moves, but the texts keep the previous place.
        assertAt(NOWHERE, markers().get(0));
        assertEquals("武汉市武昌区小石书店", text(R.id.tv_address));
    }

    @Test
    public void firstFixWithAddressRecentresOnce() {
        open(0, new Intent());
        LocationClient.setDevicePosition(NOWHERE);   // fixes without an address
        idle(1000);
        // The location data follows the fix, but without an address the view stays at the stored
        // point with its stored address.
        assertAt(NOWHERE, new LatLng(map().getLocationData().latitude, map().getLocationData().longitude));
        assertCentre(new LatLng(LAT, LNG), 17);
        assertEquals("武汉市洪山区珞喻路1号", text(R.id.tv_address));

        LocationClient.setDevicePosition(DONGHU);
        idle(1000);
        // The first fix with an address recentres the map and replaces the address.
        assertCentre(DONGHU, 17);
        assertEquals("武汉市武昌区东湖路18号", text(R.id.tv_address));

        LocationClient.setDevicePosition(LUOYU);
        idle(2000);
        // A later fix moves only the location data; centre and address stay at DONGHU.
        assertAt(LUOYU, new LatLng(map().getLocationData().latitude, map().getLocationData().longitude));
        assertCentre(DONGHU, 17);
        assertEquals("武汉市武昌区东湖路18号", text(R.id.tv_address));

        activity.findViewById(R.id.iv_mylocation).performClick();   // back to the latest fix
        assertCentre(LUOYU, 17);
        activity.findViewById(R.id.btn_sure_location).performClick();   // the place that is shown
        // The result is DONGHU, not the latest fix LUOYU. Centring on LUOYU with the button did
        // not change the picked place.
        assertEquals((float) DONGHU.longitude, shadowOf(activity).getResultIntent().getFloatExtra("longitude", 0), 0);
    }
}

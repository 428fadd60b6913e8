// Stands in for the Baidu location SDK's LocationClient: the device's fixes, at the position the run sets.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** A fix carries the address of the nearest known place within this distance. */
    private static final double ADDRESS_RANGE = 1000;
    private static volatile LatLng devicePosition;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            LatLng position = devicePosition;
            if (position != null) {
                PlaceList.Place near = PlaceList.nearest(position, ADDRESS_RANGE);
                BDLocation location = new BDLocation(position.latitude, position.longitude,
                        near == null ? null : near.city + near.address);
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) main.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    /** Where the device is; null while it has no fix. Set by the run (test or start command). */
    public static void setDevicePosition(LatLng position) {
        devicePosition = position;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /** Reports a fix to the listeners on the main thread at once, then every scanSpan ms until stop. */
    public void start() {
        if (started) return;
        started = true;
        main.post(fix);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(fix);
    }
}

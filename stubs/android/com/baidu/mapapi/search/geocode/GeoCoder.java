// Stands in for the Baidu search SDK's GeoCoder: reverse geocoding against the place list, answered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Answers the nearest place within the option's radius. */
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(PlaceList.nearest(option.location, option.radius));
        main.post(() -> {
            if (!destroyed && listener != null) listener.onGetReverseGeoCodeResult(result);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}

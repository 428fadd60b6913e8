// Stands in for the Baidu map SDK's BaiduMap: keeps the status, overlays, layers and listener it is given.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final View view;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private boolean myLocationEnabled;
    private MyLocationConfiguration locationConfiguration;
    private MyLocationData locationData;
    private boolean indoorEnable;
    private OnMapClickListener onMapClickListener;

    BaiduMap(View view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Takes the update at once (nothing is drawn, so the animation time has no effect). A part the
     * update leaves unset keeps its current value.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        MapStatus next = update.bounds != null ? fit(update.bounds) : update.status;
        status = new MapStatus(next.target != null ? next.target : status.target,
                Float.isNaN(next.zoom) ? status.zoom : next.zoom);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    // 墨卡托投影：zoom 级时整个世界宽 256·2^zoom dp；取能装下整个范围的最大整数级
    private MapStatus fit(LatLngBounds b) {
        LatLng center = new LatLng((b.northeast.latitude + b.southwest.latitude) / 2,
                (b.northeast.longitude + b.southwest.longitude) / 2);
        float density = view.getResources().getDisplayMetrics().density;
        double dx = (b.northeast.longitude - b.southwest.longitude) / 360;
        double dy = mercatorY(b.southwest.latitude) - mercatorY(b.northeast.latitude);
        double scale = Math.min(view.getWidth() / density / Math.max(dx, 1e-12),
                view.getHeight() / density / Math.max(dy, 1e-12)) / 256;
        double zoom = Math.floor(Math.log(scale) / Math.log(2));
        return new MapStatus(center, (float) Math.max(3, Math.min(21, zoom)));
    }

    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    /** What the map shows, in the order added (markers are MarkerOptions). */
    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    public void clear() {
        overlays.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    // 定位图层未开启时，配置和数据都不生效
    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        if (myLocationEnabled) locationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setIndoorEnable(boolean enable) {
        indoorEnable = enable;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** The listener taps go to; the run delivers a tap by calling it. */
    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }
}

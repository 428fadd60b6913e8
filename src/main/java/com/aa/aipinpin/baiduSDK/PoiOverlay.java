/*
 * Draws one page of POI search results on a BaiduMap. setData takes the result's places, addToMap
 * adds a red marker for each, and zoomToSpan animates the map to the box around them. Call setData
 * before the other two methods. A result without places leaves an empty list, and both methods
 * then do nothing.
 */
package com.aa.aipinpin.baiduSDK;

import android.content.Context;

import com.aa.aipinpin.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一页 POI 检索结果画在地图上：每个地点一个红色标记，zoomToSpan 让它们全部可见。
 */
public class PoiOverlay {
    private final BaiduMap baiduMap;
    private List<PoiInfo> poiList = new ArrayList<>();
    private Context context;

    public PoiOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(PoiResult result) {
        poiList = result.getAllPoi() != null ? result.getAllPoi() : new ArrayList<>();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    //每个地点添加一个标记
    public void addToMap() {
        // Existing overlays are not cleared here, so each call adds another set of markers.
        for (PoiInfo poi : poiList) {
            baiduMap.addOverlay(new MarkerOptions()
                    .position(poi.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red)));
        }
    }

    //移动并缩放地图，使所有标记都在视野内
    public void zoomToSpan() {
        // Returns early so no bounds are built from zero points.
        if (poiList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (PoiInfo poi : poiList) {
            builder.include(poi.getLocation());
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()), 250);
    }
}

// Stands in for the Baidu search SDK's PoiSearch: nearby search in the place list, answered on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Places whose name holds the keyword within the radius, near to far, the asked page of
     * pageCapacity. An empty keyword is an error; a page past the end is empty.
     */
    public void searchNearby(PoiNearbySearchOption option) {
        PoiResult result;
        if (option.keyword == null || option.keyword.isEmpty() || option.location == null) {
            result = new PoiResult(SearchResult.ERRORNO.SEARCH_OPTION_ERROR, null);
        } else {
            List<PlaceList.Place> found = new ArrayList<>();
            for (PlaceList.Place p : PlaceList.all()) {
                if (p.name.contains(option.keyword)
                        && DistanceUtil.getDistance(option.location, p.location) <= option.radius) {
                    found.add(p);
                }
            }
            found.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(option.location, p.location)));
            List<PoiInfo> page = new ArrayList<>();
            int from = option.pageNum * option.pageCapacity;
            for (int i = from; i < found.size() && i < from + option.pageCapacity; i++) {
                PlaceList.Place p = found.get(i);
                page.add(new PoiInfo(p.name, p.address, p.city, p.location));
            }
            result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, page);
        }
        main.post(() -> {
            if (!destroyed && listener != null) listener.onGetPoiResult(result);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}

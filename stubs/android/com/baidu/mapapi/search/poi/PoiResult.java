// Stands in for the Baidu search SDK's PoiResult: one page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;

    PoiResult(ERRORNO error, List<PoiInfo> allPoi) {
        this.error = error;
        this.allPoi = allPoi;
    }

    /** The page's places, null on an error. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}

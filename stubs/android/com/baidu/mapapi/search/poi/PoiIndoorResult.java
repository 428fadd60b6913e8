// Stands in for the Baidu search SDK's PoiIndoorResult (no caller asks for one here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}

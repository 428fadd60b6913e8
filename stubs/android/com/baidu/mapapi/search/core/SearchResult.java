// Stands in for the Baidu search SDK's SearchResult: the outcome every search answer carries.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        /** nothing within the asked radius */
        RESULT_NOT_FOUND,
        /** the request lacks what the search needs (e.g. an empty keyword) */
        SEARCH_OPTION_ERROR
    }
}

// Stands in for the Baidu search SDK's ReverseGeoCodeResult: the city and street address at a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final int cityCode;
    private final AddressComponent addressDetail;

    /** From the nearest place, or a RESULT_NOT_FOUND answer when place is null. */
    ReverseGeoCodeResult(PlaceList.Place place) {
        if (place == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
            cityCode = 0;
            addressDetail = null;
        } else {
            cityCode = place.cityCode;
            addressDetail = new AddressComponent(place);
        }
    }

    public int getCityCode() {
        return cityCode;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public static class AddressComponent {
        public final String city, town, district, direction, street, streetNumber;

        AddressComponent(PlaceList.Place place) {
            city = place.city;
            // 地点表没有乡镇和方位，留空串以便拼接
            town = "";
            direction = "";
            district = place.district;
            street = place.street;
            streetNumber = place.number;
        }
    }
}

// Stands in for the Baidu map SDK's BitmapDescriptor: an image for the map, here by resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

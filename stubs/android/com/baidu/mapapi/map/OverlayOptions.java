// Stands in for the Baidu map SDK's OverlayOptions: something added to the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

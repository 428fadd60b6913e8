// Stands in for the Baidu location SDK's BDLocation: one fix of the device.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = new Address(address);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // 模拟的设备不报告精度和方向
    public float getRadius() {
        return 0;
    }

    public float getDirection() {
        return 0;
    }

    /** Its address is null when no known place is near. */
    public Address getAddress() {
        return address;
    }
}

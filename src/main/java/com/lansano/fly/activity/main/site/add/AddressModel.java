/*
 * Holds a chosen pitch address with its coordinates, city and district. Values are set only
 * through the constructor. It is Serializable, so SelectAddressActivity can receive it in an
 * Intent as "data" and return it as "address".
 */
package com.lansano.fly.activity.main.site.add;

import java.io.Serializable;

/**
 * 选中的球场地址，由 SelectAddressActivity 返回（"address"），发布球场时提交。
 */
public class AddressModel implements Serializable {

    private String address;
    private double longitude;
    private double latitude;
    private String city;
    private String distect;

    /**
     * Takes longitude before latitude; passing them the other way round swaps the coordinates
     * silently, since both are doubles.
     */
    public AddressModel(String address, double longitude, double latitude, String city, String distect) {
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        this.city = city;
        this.distect = distect;
    }

    public String getAddress() {
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistect() {
        return distect;
    }
}

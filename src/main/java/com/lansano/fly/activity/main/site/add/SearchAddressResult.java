/*
 * Holds one result of the address search, read from JSON by Gson. It is not Serializable, so it is
 * turned into an AddressModel with toAddressModel before it leaves the screen.
 */
package com.lansano.fly.activity.main.site.add;

/**
 * 地址搜索的一条结果（site/searchAddress.do），字段名即 JSON 的 key。
 * name 是地点名称，address 是详细地址，distect 是所在区。
 */
public class SearchAddressResult {

    private String name;
    private String address;
    private double longitude;
    private double latitude;
    private String city;
    private String distect;

    public String getName() {
        return name;
    }

    /**
     * 转成发布球场用的地址：名称加详细地址
     */
    public AddressModel toAddressModel() {
        // Address "Road 1" with name "Park" gives "Road 1Park" with no separator; a null or empty
        // address gives the name alone.
        String text = address == null || address.equals("") ? name : address + name;
        return new AddressModel(text, longitude, latitude, city, distect);
    }
}

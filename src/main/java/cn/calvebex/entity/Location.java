/*
 * Copies the fields of an AMap location fix into a holder with plain public fields. getLocation
 * returns null for a null fix.
 */
package cn.calvebex.entity;

import com.amap.api.location.AMapLocation;

/**
 * fileName:Location
 */
public class Location {
    //区域编码
    public String adCode;
    public String address;
    //片区
    public String aoiName;
    //城市
    public String city;
    public String cityCode;
    //国家
    public String country;
    //区域
    public String district;
    /**
     * getLocation copies neither errorCode nor errorInfo, so on an instance it builds they stay at
     * 0 and null.
     */
    public int errorCode;
    public String errorInfo;
    /**纬度*/
    public double latitude;
    /**地址详细说明*/
    public String locationDetail;
    /**定位方式*/
    public int locationType;
    /**经度*/
    public double longitude;
    /**兴趣点名称*/
    public String poiName;
    /**省 */
    public String province;
    /**道路 */
    public String road;
    /**街道 */
    public String street;


    public static final Location getLocation(AMapLocation location){
        if(location == null){
            return null;
        }
        Location loc = new Location();
        loc.adCode = location.getAdCode();
        // Latitude and longitude come over as doubles as reported. A fix reporting 0 leaves 0
        // here, which the store distance display treats as unknown.
        loc.latitude = location.getLatitude();
        loc.longitude = location.getLongitude();
        loc.address = location.getAddress();
        loc.province = location.getProvince();
        loc.district = location.getDistrict();
        loc.cityCode = location.getCityCode();
        loc.city = location.getCity();
        loc.country = location.getCountry();
        loc.road = location.getRoad();
        loc.poiName = location.getPoiName();
        loc.street = location.getStreet();
        loc.aoiName = location.getAoiName();
        loc.locationDetail = location.getLocationDetail();
        // locationType is the raw AMap integer; nothing here names its values.
        loc.locationType = location.getLocationType();
        return loc;
    }
}

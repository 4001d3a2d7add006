/*
 * Stand-in for AMap's AMapLocation (a device: the real one needs AMap's servers and a key). A fix
 * as AMapLocationClient reports it.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * Unlike AMap's class, which has public setters for these fields, this stub lets only code in its
 * own package fill them in.
 */
public class AMapLocation extends Location {

	String adCode = "";
	String address = "";
	String province = "";
	String district = "";
	String cityCode = "";
	String city = "";
	String country = "";
	String road = "";
	String poiName = "";
	String street = "";
	String aoiName = "";
	String locationDetail = "";
	int locationType;
	int errorCode;
	String errorInfo = "success";

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAddress() {
		return address;
	}

	public String getProvince() {
		return province;
	}

	public String getDistrict() {
		return district;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getRoad() {
		return road;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getStreet() {
		return street;
	}

	public String getAoiName() {
		return aoiName;
	}

	public String getLocationDetail() {
		return locationDetail;
	}

	public int getLocationType() {
		return locationType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}

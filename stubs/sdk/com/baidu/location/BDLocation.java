package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: one fix as LocationClient reports it.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCacheLocation = 65;
	public static final int TypeNetWorkLocation = 161;
	/** a failed fix: none of the types above */
	static final int TypeNone = 62;

	int locType = TypeNone;
	double longitude;
	double latitude;
	String city;
	String addrStr;

	public int getLocType() {
		return locType;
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

	public String getAddrStr() {
		return addrStr;
	}
}

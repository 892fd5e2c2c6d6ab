/*
 * Shared constants: the preferences file name, the comparison service's base address with its
 * update-version path and product/platform query suffix, and the city-list address.
 */
package com.tortero.constant;

public class Constant {

	public static final String SP_NAME = "config";//SharePreference文件名
	public static final String MAIN_URL = "http://www.moviecompare.example/tortero/index.html";
	public static final String BASE_URL = "http://www.moviecompare.example/tortero_api/fw/";//scheme://host:port/apiVersion/service/function
	public static final String UPDATEVERSION_URL="updateversion/";
	/**
	 * The value starts with "&", so it can only be appended to an address that already has a query
	 * string.
	 */
	public static final String PLAT_PROD_URL="&product=1&platform=1";
	public static final String GET_CITY_LIST_URL = "http://www.moviecompare.example/tortero_api/fs/citylist/";
	

}

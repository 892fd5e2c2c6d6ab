package com.tortero.bean;

/**
 * id holds the short spelling of the name, not the city identifier.
 */
public class CityInfo {

	/**
	 * 城市名简拼
	 */
	public String id;
	/**
	 * 城市名
	 */
	public String cityname;
	/**
	 * 城市ID
	 */
	public String cityid;
	/**
	 * 省
	 */
	public String province;
	
}

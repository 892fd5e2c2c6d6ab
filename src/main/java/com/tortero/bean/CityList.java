/*
 * Holds one group of cities under a shared index letter. Each CityItem carries cityname, cityid,
 * province and id, all as Strings.
 */
package com.tortero.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市列表对象
 */
public class CityList {
	
	/**
	 * 城市名简拼
	 */
	public String letter;
	/**
	 * 城市数组
	 */
	public ArrayList<CityItem> citylist;
	
	
	public class CityItem implements Serializable{
		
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
		public String id;
	}
}

/*
 * Describes one cinema listed for a city, with its district, distance and a selection flag.
 */
package com.tortero.bean;

import java.io.Serializable;

/**
 * 根据城市查找出的相关影院
 *
 */
public class NearTheaterList implements Serializable{

	public String id;
	public String name;
	public String districtname;
	public boolean isChecked;
	public String distance;
	public String district_index;
}

/*
 * Holds the cinema list response: results grouped by district, each group with its district name
 * and its cinemas. Cinema is Serializable, which TheaterListAdapter uses to put one into an Intent
 * extra; its isChecked starts true.
 */
package com.tortero.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CernmaList {
	public ArrayList<MyCinemaResult> results;
	public class MyCinemaResult{
		public Districname districtname;
		public ArrayList<Cinema> cinema_list;
	}
	public class Districname{
		public String name;
	}
	public class Cinema implements Serializable{
		public String id;
		public String name;
		public String districtname;
		public String address;
		public String distance;
		public String district_index;
		public boolean has_session;
		public boolean has_groupon;
		public boolean isChecked = true;
	}
}

/*
 * Holds the price comparison for one movie at one cinema: cinema and movie summaries, sessions
 * with their per-channel prices, and group-buy offers. GroupOnAdapter reads the cinema address,
 * the movie title and groupon_list from it.
 */
package com.tortero.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ComparePrice implements Serializable {
	public Cinema cinema;
	public Movie movie;
	public ArrayList<Filmsession_list> filmsession_list;
	public ArrayList<Coupon_list> coupon_list;
	public ArrayList<GrouponBean> groupon_list;
	public class Cinema implements Serializable{
		public String id;
		public String name;
		public String address;
	}
	public class Movie implements Serializable{
		public String id;
		public String poster;
		public String title;
	}
	public class Filmsession_list implements Serializable{
		public String channel_num;
		public String screening_mode;
		public boolean isChecked;
		public String showtime;
		/**
		 * Kept as a String, like the channel prices in ChannelBean.
		 */
		public String min_price;
		public String language_version;
		public String hall_num;
		public ArrayList<ChannelBean> channel_list;
	}
	public class Coupon_list implements Serializable{
		
	}
}

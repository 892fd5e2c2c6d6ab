/*
 * Holds a multi-cinema price result for one movie: the movie's id and title, then, for each
 * cinema, its info, its sessions grouped by period_name, and its group-buy offers. Each Session
 * lists per-channel prices as SessionChannel entries. Movie and cinema ids are ints here, while
 * prices and left_count stay Strings.
 */
package com.tortero.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PriceResultBean {
	public MovieInfo movie_info;
	public class MovieInfo{
		public int id;
		public String title;
	}
	public ArrayList<Cinema> cinema_list;
	public class Cinema{
		public CinemaInfo cinema_info;
		public ArrayList<Filmsession> filmsession_list;
		public ArrayList<GrouponBean> groupon_list;
	}
	public class CinemaInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
		public String address;
		public String left_count;
		public String price_min;
	}
	/**
	 * One named period together with the sessions that fall under it.
	 */
	public class Filmsession implements Serializable{
		private static final long serialVersionUID = 1L;
		public String period_name;
		public ArrayList<Session> session_list;
	}
	public class Session implements Serializable{
		private static final long serialVersionUID = 1L;
		public String channel_num;
		public String screening_mode;
		public String showtime;
		public String min_price;
		public String language_version;
		public String hall_num;
		public ArrayList<SessionChannel> channel_list;
	}
	public class SessionChannel implements Serializable{
		private static final long serialVersionUID = 1L;
		public String ckey;
		public String price;
		public String outer_h5_url;
		public String mark_id;
	}
}

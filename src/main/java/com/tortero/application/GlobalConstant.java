/*
 * Holds constants shared across the app: a logging switch and the service endpoint URLs. Each
 * endpoint is the one private base address plus a path segment ending in '/'.
 */
package com.tortero.application;

public class GlobalConstant {

	public final static  boolean LOG_SWITCH = true;
	
	/**
	 * Every URL_ constant is concatenated from this at compile time, so they are all compile-time
	 * constants. Classes using them get the values inlined and must be recompiled after a change.
	 */
	private final static String BaseURL = "http://www.movie-compare.example/tortero_api/fs";
	
	//版本升级
	public final static String URL_UPDATE_VERSION = BaseURL+"/updateversion/";

	//消息接口
	public final static String URL_MESSAGE_SEND = BaseURL+"/message_send/";
	
	//城市列表
	public final static String URL_CITY_LIST = BaseURL+"/citylist/";

	//城市信息
	public final static String URL_CITY_INFO = BaseURL+"/cityinfo/";
	
	//电影列表
	public final static String URL_MOVIE_LIST = BaseURL+"/movielist/";

	//影院列表
	public final static String URL_CINEMA_LIST = BaseURL+"/cinemalist/";

	//影片场次列表
	public final static String URL_FILM_SESSION_LIST = BaseURL+"/filmsessionlist/";

	//附近的电影院
	public final static String URL_NEAR_CINEMA_LIST = BaseURL+"/near_cinemalist/";

	//附近电影院结果列表
	public final static String URL_CINEMA_RESULT = BaseURL+"/filmsessionlist_multi_cinema/";
	
	//广告
		public final static String URL_AD = BaseURL+"/adv_partner/";
}

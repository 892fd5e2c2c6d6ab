/*
 * Builds the loopj RequestParams for each server call, one static method per endpoint, for callers
 * to pass to RequestManager. Optional values are added only when they are non-empty. Several
 * methods fill in device data such as version name, channel and IMEI from PhoneUtils or
 * MainApplication.
 */
package com.tortero.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tortero.application.MainApplication;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RequstBuilder {
	
	
	/**
	 * 构建请求升级的参数
	 * @param context
	 * @param productId
	 * @param guideVersionCode
	 * @return
	 */
	public static RequestParams getUpdateVersion(Context context, String productId, String guideVersionCode) {
		RequestParams params = new RequestParams();
		params.put("product", productId);
		params.put("cversion", PhoneUtils.getVersionName(context));
		params.put("gversion", guideVersionCode);
		params.put("platform", "1");
		params.put("channel", PhoneUtils.getChannel(context));
		params.put("imei", MainApplication.IMEI);
		return params;
	}
	
	
	/**
	 * 获取城市列表
	 * 
	 * @return
	 */
	public static RequestParams getCityList() {
		return new RequestParams();
	}

	/**
	 * 获取城市详细信息
	 * 
	 * @return
	 */
	public static RequestParams getCityInfo(String cityName) {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(cityName)) {
			// replace removes every "市" character, so "北京市" is sent as "北京". A null or empty name
			// sends no cityname at all.
			if (cityName.contains("市")) {
				cityName = cityName.replace("市", "");
			}
			params.put("cityname", cityName);
		}
		return params;
	}
	
	/**
	 * 获取影院列表
	 * 
	 * @param cityId
	 * @return
	 */
	public static RequestParams getNearCinemaList(String cityId, String lon, String lat){
		RequestParams params = new RequestParams();
		params.put("cityid", cityId);
		if(!TextUtils.isEmpty(lon)){
			params.put("lon", lon);
		}
		if(!TextUtils.isEmpty(lat)){
			params.put("lat", lat);
		}
		return params;
	}
	
	/**
	 * 获取影院列表
	 * 
	 * @param cityId
	 * @return
	 */
	public static RequestParams getCinemaList(String cityId, String lon, String lat){
		return getNearCinemaList(cityId, lon, lat);
	}
	
	/**
	 * 获取电影列表
	 * 
	 * @param cityId
	 * @return
	 */
	public static RequestParams getMovieList(String cityId){
		RequestParams params = new RequestParams();
		params.put("cityid", cityId);
		return params;
	}
	
	/**
	 * 获取电影列表
	 * @param cityId
	 * @param page
	 * @return
	 */
	public static RequestParams getMoreMovieList(String cityId, int page){
		RequestParams params = new RequestParams();
		params.put("cityid", cityId);
		// The page number is sent as a string, for example 2 becomes "2".
		params.put("page", page + "");
		return params;
	}
	
	/**
	 * 获取电影场次列表
	 * @param movieId
	 * @param cinemaId
	 * @param date
	 * @return
	 */
	public static RequestParams getFilmSessionList(String movieId, ArrayList<String> cinemaId, String date){
		RequestParams params = new RequestParams();
		params.put("movie", movieId);
		StringBuffer cinema = new StringBuffer();
		// Joins the ids with commas and no trailing comma, so ["3","7"] gives "3,7" and an empty
		// list gives "".
		for(int i = 0; i < cinemaId.size(); i++){
			cinema.append(cinemaId.get(i));
			if(i != cinemaId.size() - 1){
				cinema.append(",");
			}
		}
		params.put("cinema", cinema.toString());
		params.put("date", date);
		return params;
	}
	

	
	/**
	 * 启动图广告图
	 * @param context
	 * @return
	 */
	public static RequestParams getAD(Context context){
		RequestParams params = new RequestParams();
		params.put("ch", PhoneUtils.getChannel(context));
		// "p" is 1 here and 2 in getADS. That value is the only difference between the two
		// requests.
		params.put("p", 1);
		return params;
	}

	/**
	 * 获取多个启动图广告
	 * @return
	 */
	public static RequestParams getADS(Context context){
		RequestParams params = new RequestParams();
		params.put("ch", PhoneUtils.getChannel(context));
		params.put("p", 2);
		return params;
	}
	
	/**
	 * 发送意见反馈内容
	 * @param content
	 * @param imgUrl
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static RequestParams getFeedBack(String content, String imgUrl) throws FileNotFoundException{
		RequestParams params = new RequestParams();
		params.put("imei", PhoneUtils.getIMEICode(MainApplication.getContext()));
		if(!TextUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if ( !TextUtils.isEmpty(imgUrl) ) {
			// Adding a File to RequestParams throws FileNotFoundException when the path does not
			// exist, which is why this method declares it.
			File uploadFile = new File(imgUrl);
			params.put("imgurl", uploadFile); 
		}
		return params;
	}
	
}

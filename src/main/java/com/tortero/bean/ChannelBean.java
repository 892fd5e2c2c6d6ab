/*
 * Describes one sales channel: price, logo, web and in-app links, and a collected flag starting
 * false. Every field except the flag is a String, price included.
 */
package com.tortero.bean;

import java.io.Serializable;

/**
 * 频道列表
 */
public class ChannelBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String price;
	public String logo_url;//图标
	public String name;//名字
	public String is_recommended;
	public String puter_url;//电脑版网址
	public String outer_h5_url;//跳转网址
	public String android_package_name;
	public String android_apk_url;//apk下载地址
	public String mark_id;
	/**
	 * 是否被收藏
	 */
	public Boolean isCollected = false;
}

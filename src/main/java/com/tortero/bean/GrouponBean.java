/*
 * Describes one group-buy offer: title, price, cname, ckey, link and app-download fields, plus an
 * isCollected flag that starts false.
 */
package com.tortero.bean;

import java.io.Serializable;

/**
 * 界面上有时，有团购的频道，该频道属于团购
 */
public class GrouponBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String price;
	public String title;//名字
	public String outer_h5_url;//跳转网址
	public String android_package_name;
	public String android_apk_url;//apk下载地址
	public String mark_id;
	public String cname;
	public String ckey;
	public String outer_url;
	/**
	 * 是否被收藏
	 */
	public Boolean isCollected = false;
}

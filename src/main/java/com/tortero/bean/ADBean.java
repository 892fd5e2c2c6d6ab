/*
 * Read-only holder for one ad's title, target address and image address, with getters only.
 */
package com.tortero.bean;

/**
 * 广告：标题、跳转地址、图片地址
 */
public class ADBean {
	private String title;
	private String go_url;
	private String imgurl;

	public String getTitle() {
		return title;
	}

	public String getGo_url() {
		return go_url;
	}

	public String getImgurl() {
		return imgurl;
	}
}

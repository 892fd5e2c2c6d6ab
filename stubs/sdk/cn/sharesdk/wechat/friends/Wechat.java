package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WeChat platform: shares go to the WeChat app.
 */
public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected String getClientPackage() {
		return "com.tencent.mm";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}

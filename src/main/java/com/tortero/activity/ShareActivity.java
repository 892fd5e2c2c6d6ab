/*
 * Shows a share panel whose buttons send a fixed title, text, icon image and the caller's "URL"
 * extra to WeChat chat, WeChat Moments or Sina Weibo through ShareSDK. onCreate wires the buttons
 * and onResume reads the "code" extra. onClick initialises ShareSDK, records an analytics event
 * whose label depends on "code", calls the matching share method and then finishes the activity on
 * every click. All three share methods attach the same listener, which turns the platform's result
 * into a toast.
 */
package com.tortero.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tortero.R;
import com.tortero.application.MainApplication;
import com.tortero.enums.EventName;
import com.tortero.utils.EventUtils;
import com.tortero.utils.L;
import com.tortero.utils.StorageUtil;
import com.tortero.utils.UIUtils;
import com.tortero.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ShareActivity extends Activity implements View.OnClickListener {
	private Button weibo;
	private Button wechat;
	private Button friend;
	private Button bt_cancle;
	private LinearLayout bt_blank;
	/**
	 * Page address taken from the launching intent; it is placed into every share, and for Weibo
	 * also into the post text.
	 */
	private String URL;
	/**
	 * Refreshed on each resume. The value "many_compare" selects the PAGE3 label for click events;
	 * any other value, including null, selects PAGE2.
	 */
	private String code;
	private final String picAddress = "http://static.app-host.example/tortero/images/icon192x192.png";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		URL = getIntent().getStringExtra("URL");
		weibo = (Button) findViewById(R.id.weibo);
		wechat = (Button) findViewById(R.id.wechat);
		friend = (Button) findViewById(R.id.friend);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_blank = (LinearLayout) findViewById(R.id.bt_blank);
		weibo.setOnClickListener(this);
		wechat.setOnClickListener(this);
		friend.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
		// Alpha runs from 0 to 255, so 100 leaves the blank area's background about 39% opaque
		// (100/255).
		bt_blank.getBackground().setAlpha(100);

	}

	// 页面打点开始
	public void onResume() {
		super.onResume();
		code = getIntent().getStringExtra("code");
		MobclickAgent.onPageStart("ShareActivity");
		MobclickAgent.onResume(this);
	}

	// 页面打点结束
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShareActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Must run before the share methods call getPlatform, so it sits ahead of the switch.
		ShareSDK.initSDK(this);
		switch (v.getId()) {
		case R.id.wechat:
			// The null check comes first because the activity can be started without a "code"
			// extra.
			if (code != null && code.equals("many_compare")) {
				EventUtils.setEvent(EventName.LABEL_ID_PAGE3,
						EventName.EVent_ID8);
			} else {
				EventUtils.setEvent(EventName.LABEL_ID_PAGE2,
						EventName.EVent_ID8);
			}
			WXFriends();
			break;
		case R.id.weibo:
			if (code != null && code.equals("many_compare")) {
				EventUtils.setEvent(EventName.LABEL_ID_PAGE3,
						EventName.EVent_ID9);
			} else {
				EventUtils.setEvent(EventName.LABEL_ID_PAGE2,
						EventName.EVent_ID9);
			}
			sinaWeibo();
			break;
		case R.id.friend:
			if (code != null && code.equals("many_compare")) {
				EventUtils.setEvent(EventName.LABEL_ID_PAGE3,
						EventName.EVent_ID7);
			} else {
				EventUtils.setEvent(EventName.LABEL_ID_PAGE2,
						EventName.EVent_ID7);
			}
			WXLine();
			break;
		// The cancel button and the blank area reach no share call; they only fall through to
		// finish.
		default:
			break;
		}
		// Runs after the share request has been handed to ShareSDK, and also for cancel.
		finish();
	}

	// 朋友圈
	private void WXLine() {
		L.e("朋友圈");

		WechatMoments.ShareParams moSp = new WechatMoments.ShareParams();
		moSp.title = "看电影省钱秘籍，你不知道的那点事儿";
		moSp.url = URL;
		moSp.text = " ";
		moSp.imageUrl = picAddress;
		// Web-page type makes WeChat show a link card built from title, url and imageUrl.
		moSp.shareType = Platform.SHARE_WEBPAGE;

		Platform moPf = ShareSDK.getPlatform(this, WechatMoments.NAME);
		moPf.setPlatformActionListener(platformActionListener);
		moPf.share(moSp);
	}

	private void WXFriends() {

		L.e("微信");
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = "看电影省钱秘籍，你不知道的那点事儿";
		sp.text = "电影票比价一步省钱，保卫你的钱袋！";
		sp.url = URL;
		sp.imageUrl = picAddress;
		sp.shareType = Platform.SHARE_WEBPAGE;

		Platform wxPf = ShareSDK.getPlatform(this, Wechat.NAME);
		wxPf.setPlatformActionListener(platformActionListener);
		wxPf.share(sp);
	}

	private void sinaWeibo() {
		L.e("新浪微博");
		// Unlike the WeChat methods, no share type is set; the link goes inside the text and the
		// address field instead.
		SinaWeibo.ShareParams sinaSP = new SinaWeibo.ShareParams();
		sinaSP.setTitle(MainApplication.getContext().getString(R.string.app_name));
		sinaSP.setText("看电影省钱秘籍，#电影票比价#告诉你，保卫你的钱袋！马上行动起来！" + URL
				+ " 下载客户端戳这里http://t.cn/RzcaxOo");
		sinaSP.setAddress(URL);
		sinaSP.setImageUrl(picAddress);

		// Fetched without a context, unlike the WeChat platforms; it depends on the initSDK call
		// in onClick.
		final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		// 执行图文分享
		weibo.share(sinaSP);
	}

	// 获取默认分享图片的路径
	private String noEditWeibo(Context context) {
		return defaultHandlerPic(context);
	}

	// 处理默认分享的图片
	private String defaultHandlerPic(Context context) {
		String imageURL;
		try {
			InputStream inputStream = this.getAssets().open(
					"share/weixin_share.png");
			boolean fileState = StorageUtil.write2SDFromInput(context,
					inputStream);
			if (fileState) {
				imageURL = Utils.getDiskCacheDir(context, "share") + "/temp";
			} else {
				imageURL = "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			imageURL = "";
		}
		return imageURL;
	}

	/**
	 * Shared by all three platforms, so each callback tells them apart by platform name.
	 */
	private PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i,
				HashMap<String, Object> hashMap) {
			L.i("发布成功：" + platform.getName() + ", i=" + i);
			String msg = "发布成功";
			String platformName = platform.getName();
			// A Moments "success" only means WeChat was opened, so that platform gets a different
			// message than the generic success toast.
			if (platformName.equals(WechatMoments.NAME)) {
				msg = "启动微信成功";
			}
			UIUtils.showToast(ShareActivity.this, msg);
		}

		@Override

		public void onError(Platform platform, int i, Throwable throwable) {
			// The platform's error code and throwable are only logged; the user sees a generic
			// failure toast.
			L.i("发布失败：" + platform.getName() + ", i=" + i + ", throwable"
					+ throwable);
			UIUtils.showToast(ShareActivity.this, "发布失败");
		}

		@Override
		public void onCancel(Platform platform, int i) {
			L.i("取消发送：" + platform.getName() + ", i=" + i);
			UIUtils.showToast(ShareActivity.this, "取消发送");
		}
	};
}

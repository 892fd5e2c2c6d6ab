/*
 * Runs the startup screen. It configures analytics, reads the installed version name and stored
 * guide version, and asks an update endpoint on a worker thread. After at least two seconds, the
 * thread sends one message to the main-thread handler, which opens the welcome guide, opens the
 * home screen or shows an update dialog. The worker thread writes versionCode, guideVersion,
 * guideUrl, updateUrl and msgWhat, and later main-thread code reads them. The "first" preference
 * steers the route and is cleared once the welcome guide opens.
 */
package com.tortero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;

import com.tortero.R;
import com.tortero.bean.UpdateVersion;
import com.tortero.service.DownLoadAPKService;
import com.tortero.utils.JsonUtils;
import com.tortero.utils.L;
import com.tortero.utils.PhoneUtils;
import com.tortero.utils.RequestManager;
import com.tortero.utils.StreamUtils;
import com.tortero.utils.UIUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;

public class SplashActivity extends BaseActivity {
	/**
	 * Message codes sent to the handler; JUMPTOWRONG reaches the same home screen as JUMPTOHOME.
	 */
	protected static final int JUMPTOWELCOME = 0;
	protected static final int SHOW_CONFIRM_DIALOG = 1;
	protected static final int JUMPTOHOME = 2;
	protected static final int JUMPTOWRONG = 3;
	private SharedPreferences sp;
	private PackageManager pm;
	private String versionCode;
	private String currVersionCode;
	private Context context;
	private String updateUrl;
	private String[] guideUrl;
	private boolean isFirst;
	private String channel;
	private String guideVersion;
	private String currGuideVersion;
	private String IMEI;
	private Activity act = this;
	/**
	 * Stays 0 unless the update check fails; jumpToWelcom then passes the failure to the welcome
	 * screen as the "wrong" extra.
	 */
	private int msgWhat;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage and
	 * posted runnables run on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case JUMPTOWELCOME:
				jumpToWelcom();
				break;
			case SHOW_CONFIRM_DIALOG:
				showConfirmUpdateDialog();
				break;
			case JUMPTOHOME:
				jumpToHome();
				break;
			case JUMPTOWRONG:
				jumpToHome();
				break;
			}
		};
	};

	@Override
	public int setContentView() {
		return R.layout.activity_spalsh;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		// Must be set before getIMEI below, which reads context.
		context = this;
		// 设置启动应用，是否统计页面
		MobclickAgent.openActivityDurationTrack(false);
		// 在线参数
		MobclickAgent.updateOnlineConfig(context);
		// 统计渠道
		AnalyticsConfig.setChannel(PhoneUtils.getChannel(context));

		// 初始化sp，PM
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		pm = this.getPackageManager();
		// Depends on sp and pm being assigned just above.
		init();
		// 渠道号
		channel = PhoneUtils.getChannel(SplashActivity.this);
		// 获取imei号
		IMEI = getIMEI();
		// 查看是否是第一次进来
		isFirst = sp.getBoolean("first", true);
		// 查看更新
		checkUpdate();
	}

	@Override
	public void onClick(View v) {

	}

	private void init() {
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// The version name string, not the numeric code, is what gets sent as cversion.
			currVersionCode = pi.versionName;
			// 当前引导页版本
			currGuideVersion = sp.getString("currGuideVersion", "1.0.2");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				Long startTime = System.currentTimeMillis();
				try {
					if (channel != null) {
						L.i(channel);
					}
					URL url = new URL(
							"http://www.app-host.example/tortero_api/fw/updateversion/?cversion="
									+ currVersionCode + "&gversion="
									+ currGuideVersion
									+ "&product=1&platform=1&channel="
									+ channel + "&imei=" + IMEI);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					// Each limit is 3 seconds, so a dead network fails well within the splash
					// delay plus a few seconds.
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(3000);
					conn.connect();
					L.i(conn.getResponseCode() + "");

					if (conn.getResponseCode() == 200) {
						// 获取服务器返回的输入流
						InputStream in = conn.getInputStream();
						// 在把流转换成String
						String json = StreamUtils.convertStream2String(in);
						// 将json数据解析成javaBean对象
						UpdateVersion updateVersion = JsonUtils.jsonToBean(
								json, UpdateVersion.class);
						// A reply without clientversion or guideversion throws
						// NullPointerException here, which the RuntimeException branch treats like
						// a network failure.
						versionCode = updateVersion.clientversion.version;
						guideVersion = updateVersion.guideversion.version;
						// 检测是否有引导页
						// 如果不需要下载引导页且不是第一次进入，直接进入首页
						if (guideVersion == null && !isFirst) {
							msg.what = JUMPTOHOME;
						} else {
							// 下载引导页
							guideUrl = updateVersion.guideversion.url;
							msg.what = JUMPTOWELCOME;
							if (guideVersion != null) {
								// 下载的ResponseHandler要在有Looper的主线程里创建
								handler.post(new Runnable() {
									@Override
									public void run() {
										downGuidePicture();
									}
								});
							}
						}
						// 检测是否需要更新
						if (versionCode != null) {
							updateUrl = updateVersion.clientversion.url;
							msg.what = SHOW_CONFIRM_DIALOG;
						}

					} else {
						msgWhat = JUMPTOWRONG;
						UIUtils.showToast(SplashActivity.this, "网络似乎有问题");
						// On failure a first-time user still gets the welcome guide, while
						// returning users go home.
						if (isFirst) {
							msg.what = JUMPTOWELCOME;
						} else {
							msg.what = JUMPTOWRONG;
						}

					}
				} catch (IOException | RuntimeException e) {
					// 网络出错，或返回的数据解析不了、缺少版本信息
					msgWhat = JUMPTOWRONG;
					UIUtils.showToast(SplashActivity.this, "网络似乎有问题");
					if (isFirst) {
						msg.what = JUMPTOWELCOME;
					} else {
						msg.what = JUMPTOWRONG;
					}
				} finally {
					// 启动页至少显示2秒
					long now = System.currentTimeMillis();
					// Example: if the request took 500 ms the thread sleeps 1500 ms; if it took
					// 2500 ms there is no sleep.
					if (now - startTime < 2000) {
						SystemClock.sleep(startTime + 2000 - now);
					}
					// Sent from finally, so exactly one navigation message goes out even after an
					// exception.
					handler.sendMessage(msg);
				}

			}

		}).start();

	}

	// 将assets中的数据库文件拷贝到应用的files目录下
	private void copyDB(String dbName) {
		try {
			File file = new File(getFilesDir(), dbName);
			if (!file.exists() || file.length() <= 0) {

				InputStream is = getAssets().open(dbName);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				is.close();
				fos.flush();
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载引导页(就两张引导)
	private void downGuidePicture() {
		// Needs guideUrl to hold at least two entries. Both downloads are asynchronous and write
		// welcom1.png and welcom2.png into the app's files directory.
		File file_first = new File(context.getFilesDir().getPath()
				+ "/welcom1.png");
		RequestManager requestManager = RequestManager.getInstance();
		requestManager.requestForGet(guideUrl[0], null,
				new FileAsyncHttpResponseHandler(file_first) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							File file) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, File file) {

					}
				});
		File file_second = new File(context.getFilesDir().getPath()
				+ "/welcom2.png");
		requestManager.requestForGet(guideUrl[1], null,
				new FileAsyncHttpResponseHandler(file_second) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							File file) {
						file = new File(
								context.getFilesDir().getPath() + "/welcom2.png");

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, File file) {

					}
				});

	}

	protected void jumpToHome() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	protected void jumpToWelcom() {
		// Clearing the flag lets later launches with no new guide skip straight to home.
		sp.edit().putBoolean("first", false).commit();
		Intent intent = new Intent(SplashActivity.this, WelcomActivity.class);
		// The value 3 matches JUMPTOWRONG and marks a failed update check for the welcome screen.
		if (msgWhat == JUMPTOWRONG) {
			intent.putExtra("wrong", 3);
		}
		// May be null when only a first launch led here; the extra is then null.
		intent.putExtra("guideVersion", guideVersion);
		startActivity(intent);
		finish();
	}

	protected void showConfirmUpdateDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(SplashActivity.this);
		adb.setTitle("升级提醒");
		// Dismissing with back follows the same route as the "later" button.
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (guideVersion == null && !isFirst) {
					jumpToHome();
				} else {
					jumpToWelcom();
				}
			}
		});
		adb.setMessage("有新版本是否升级?");
		adb.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 启动下载服务
				Intent intent = new Intent(context, DownLoadAPKService.class);
				intent.putExtra("updateUrl", updateUrl);
				context.startService(intent);

			}
		});
		adb.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (guideVersion == null && !isFirst) {
					jumpToHome();
				} else {
					jumpToWelcom();
				}

			}
		});
		adb.show();
	}

	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);
		// When no device ID is available, null is returned and string concatenation in checkUpdate
		// sends the text "null" as imei.
		String imei = tm.getDeviceId();
		if (imei != null) {
			return imei.toString();
		}
		return null;
	}

	// 页面打点开始
	public void onResume() {
		super.onResume();
		// The analytics page name is kept exactly as spelled, so the recorded page statistics stay
		// under one key.
		MobclickAgent.onPageStart("SpalshActivity");
		MobclickAgent.onResume(this);
	}

	// 页面打点结束
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SpalshActivity");
		MobclickAgent.onPause(this);
	}

}

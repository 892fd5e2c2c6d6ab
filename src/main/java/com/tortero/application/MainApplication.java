/*
 * Application subclass that, when the process starts, prepares state for the rest of the app: a
 * location client set up for GPS and device direction, a static application context, the screen
 * size in pixels, the image loader with its default display options, and the device IMEI. Apart
 * from the location client, this state lives in public static fields, so other classes read it
 * through the class itself. None of it is valid until onCreate has run init.
 */
package com.tortero.application;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tortero.R;
import com.tortero.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MainApplication extends Application {

	/**
	 * Instance field, not static, so it is reached through the Application instance, for example
	 * via getmLocationClient. init creates and configures it but does not start it.
	 */
	public LocationClient mLocationClient;
	/**
	 * Set to this Application object in init, so it is an application context, not an activity.
	 */
	public static Context context;
	/**
	 * Both stay 0 until getDeviceWidthAndHeight runs during onCreate.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static String IMEI;
	public static boolean isShowDialog = true;
	public static int showCount = 0;// 首界面显示次数
	public static DisplayImageOptions options;// 显示图片的参数
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The count is per process: it starts again from 0 each time the process is created.
		showCount =0;
		init();

	}

	/**
	 * Runs once from onCreate. Each step fills one of the shared fields, so no caller can rely on
	 * them before onCreate returns.
	 */
	private void init() {
		// 通过mLocationClient设置定位对象
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		// Turns on GPS and asks for the device's heading in location results; other options keep
		// their defaults.
		option.setOpenGps(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		// 获取context上下文
		setContext(this);
		// 获取设备宽度
		getDeviceWidthAndHeight();
		// 初始化图片加载器
		initImageLoader(this);
		//获取IMEI
        getIMEI();
	}

	/**
	 * 获取设备的宽度和高度
	 */
	private void getDeviceWidthAndHeight() {
		// Values come from the DisplayMetrics returned by PhoneUtils at start-up; nothing here
		// refreshes them afterwards.
		DisplayMetrics dm = PhoneUtils.getAppWidthAndHeight(this);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader(Context context) {
		// Loader threads run two steps below normal priority and keep only one size of each image
		// in the memory cache. Queued tasks run last-in-first-out, so the most recently requested
		// images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// Shared default options: one placeholder while loading or for an empty URI, and another
		// image on failure. Images are cached in memory, downscaled by an integer sample factor,
		// and EXIF orientation is ignored.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.deafult_picture)
				// 正在加载的图片
				.showImageForEmptyUri(R.drawable.deafult_picture)
				// uri地址为空的情况
				.showImageOnFail(R.drawable.failure_picture)
				// 加载失败的情况
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).considerExifParams(false)
				.build();// 构建完成
	}

	// 获取图片显示参数
	public static DisplayImageOptions getOptions() {

		// Null until initImageLoader has run.
		return options;
	}

	/**
	 * 获取设备IMEI码
	 * 
	 * @return IMEI
	 */
	public String getIMEI() {
		
		// Each call reads the code again through PhoneUtils and overwrites the static IMEI field.
		IMEI = PhoneUtils.getIMEICode(this);
		return IMEI;
	}

	/**
	 * 获取context
	 * 
	 * @return
	 */
	public static Context getContext() {

		return context;
	}

	public void setContext(Context context) {

		// An instance method writing a static field: calling it on any instance replaces the
		// context that every getContext caller sees.
		MainApplication.context = context;
	}

	public LocationClient getmLocationClient() {
		return mLocationClient;
	}

	public void setmLocationClient(LocationClient mLocationClient) {
		this.mLocationClient = mLocationClient;
	}

}

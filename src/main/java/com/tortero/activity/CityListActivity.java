/*
 * Shows the server's city list and, in a label above it, the located city, which a tap returns to
 * the caller with result code 3. The starting city comes from the intent; the locate button starts
 * the Baidu LocationClient shared through MainApplication, and on a usable fix its listener shows
 * the city, sets located and calls getInfo. getInfo stores the parsed CityItem in bean and, after
 * a relocation, also sets the result so that a plain back returns it. initBD registers the
 * listener on the shared client, and onDestroy removes it.
 */
package com.tortero.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tortero.R;
import com.tortero.adapter.CityListAdapter;
import com.tortero.application.MainApplication;
import com.tortero.bean.CityList;
import com.tortero.custom.ResponseHandler;
import com.tortero.enums.EventName;
import com.tortero.utils.EventUtils;
import com.tortero.utils.JsonUtils;
import com.tortero.utils.L;
import com.tortero.utils.PhoneUtils;
import com.tortero.utils.RequestManager;
import com.tortero.utils.RequstBuilder;
import com.tortero.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends BaseActivity implements View.OnClickListener {
	
	private CityListAdapter adapter;
	private RelativeLayout bt_city_list_back;
	private ListView lv_city_list;
	private Context context;
	private ArrayList<CityList> beans;
	private Button bt_location;
	private String longitude;
	private String latitude;
	/**
	 * Starts as the intent's city; a fix replaces it only with a non-empty city name, so an empty
	 * one keeps the earlier value.
	 */
	private String cityName;
	private ProgressBar location_loading;
	private TextView tv_city_location;
	/**
	 * Info for the shown city, null until getInfo succeeds; tapping the label returns it as the
	 * "city" extra even while null.
	 */
	private CityList.CityItem bean;
	/**
	 * Becomes true only after a fix in this activity, and from then on each getInfo success also
	 * sets the result.
	 */
	private boolean located;
	//百度API
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	@Override
	public int setContentView() {
		return R.layout.activity_city_list;
	}
	
	@Override
	public void initView() {
		bt_city_list_back = (RelativeLayout) findViewById(R.id.bt_city_list_back);
		lv_city_list = (ListView) findViewById(R.id.lv_city_list);
		bt_location = (Button) findViewById(R.id.bt_location);
		tv_city_location = (TextView) findViewById(R.id.tv_city_location);
		location_loading = (ProgressBar) findViewById(R.id.location_loading);
		
	}
	
	@Override
	public void initData() {
		bt_city_list_back.setOnClickListener(this);
		bt_location.setOnClickListener(this);
		tv_city_location.setOnClickListener(this);
		this.context = this;
		
		cityName = getIntent().getStringExtra("location_cityname");
		// Without a starting city no lookup runs, so bean stays null until a fix arrives.
		if(cityName != null){
			tv_city_location.setText(cityName);
			getInfo(cityName);
		}else{
			tv_city_location.setText("未定位成功");
		}
		// The city list and location setup run whether or not a starting city was given.
		getCityList();
		initBD();
		

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_city_list_back:
			onBackPressed();
			break;
		case R.id.tv_city_location:
			Intent intent_location = new Intent(this, MainActivity.class);
			intent_location.putExtra("city", bean);
			setResult(3,intent_location);
			onBackPressed();
			break;
			
		case R.id.bt_location:
			EventUtils.setEvent(EventName.LABEL_ID_PAGE1, EventName.EVent_ID2);
			// Null only if initBD has not run; the spinner replaces the label until the listener
			// restores it.
			if(mLocationClient != null){
				L.e("BD定位SDK启动");
				mLocationClient.start();
				location_loading.setVisibility(View.VISIBLE);
				tv_city_location.setVisibility(View.GONE);
			}
			
			break;

		default:
			break;
		}
		
	}
	public void getInfo(String cityName){
		
		RequestManager requestManager = RequestManager.getInstance();
		
		requestManager.requestForGet("http://api.cinema.example/tortero_api/fs/cityinfo/", RequstBuilder.getCityInfo(cityName), new ResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				
				bean = JsonUtils.jsonToBean(content, CityList.CityItem.class);
				// After a relocation, back returns the located city without tapping the label.
				if (located) {
					Intent intent_location = new Intent(CityListActivity.this, MainActivity.class);
					intent_location.putExtra("city", bean);
					setResult(3,intent_location);
				}
			}
			@Override
			public void onFailure(int statusCode, String error_msg, Throwable throwable) {
				UIUtils.showToast(CityListActivity.this, "网络似乎有问题");
			}
		});
	}
	public void getCityList(){
		RequestManager requestManager = RequestManager.getInstance();
		requestManager.requestForGet("http://api.cinema.example/tortero_api/fs/citylist/", RequstBuilder.getCityList(), new ResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
			Gson gson=new Gson();
			 // The TypeToken keeps the generic element type, so Gson builds CityList objects
			 // rather than maps.
			 ArrayList<CityList> beans = gson.fromJson(content, new TypeToken<List<CityList>>(){}.getType());
			 adapter = new CityListAdapter(beans,CityListActivity.this);
			 lv_city_list.setAdapter(adapter);
				
			}
			
			@Override
			public void onFailure(int statusCode, String error_msg, Throwable throwable) {
				UIUtils.showToast(CityListActivity.this, "网络似乎有问题");
			}	
		});
	}
	
	/**
	 * 初始化BD定位
	 */
	private void initBD() {
		// The cast requires MainApplication to be the app's Application class.
		MainApplication mApplication = (MainApplication) getApplication();
		// The location client is owned by MainApplication and shared; a new listener is registered
		// on it each time this activity is created, and unregistered when it is destroyed.
		mLocationClient = mApplication.getmLocationClient();
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		LocationClientOption mOption = new LocationClientOption();
		mOption.setNeedDeviceDirect(true);
		// Address lookup is on so that a fix can carry a city name for the listener.
		mOption.setIsNeedAddress(true);
		mOption.setOpenGps(true);
		mOption.setCoorType("bd09ll");
		mOption.setProdName(getPackageName());
		// Fixes repeat every 1000 ms while the client runs; the listener stops it on each fix it
		// receives.
		mOption.setScanSpan(1000);
		mLocationClient.setLocOption(mOption);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CityListActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CityListActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener initBD added, since the client belongs to the application.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
			// String concatenation turns the doubles into text; these values are only logged here.
			longitude = location.getLongitude() + "";
			latitude = location.getLatitude() + "";
			int code = location.getLocType();
			L.i("CityListActivity百度地图定位成功：longitude:"+longitude+",latitude:"+latitude+",cityName:"+location.getCity()+",address"+location.getAddrStr());
			
			// Without network the fix is discarded and the label shows failure.
			if (!PhoneUtils.haveNetWork(context)) {
				tv_city_location.setText("未定位成功");
				location_loading.setVisibility(View.GONE);
				tv_city_location.setVisibility(View.VISIBLE);
			}else if(code==BDLocation.TypeGpsLocation||code==BDLocation.TypeNetWorkLocation||code==BDLocation.TypeCacheLocation){
				String bdLocationName = location.getCity();
				if (!TextUtils.isEmpty(bdLocationName)) {
					cityName = bdLocationName;
				}
				// cityName is null only when no city came from the intent and the fix lacked one.
				if (cityName != null) {
					tv_city_location.setText(cityName);
					// Back returns this city once its info has arrived.
					located = true;
					getInfo(cityName);
				} else {
					tv_city_location.setText("未定位成功");
				}
				location_loading.setVisibility(View.GONE);
				tv_city_location.setVisibility(View.VISIBLE);

			}else{
				L.e("百度地图定位失败");
				UIUtils.showToast(CityListActivity.this, "定位失败");
				tv_city_location.setText("未定位成功");
				location_loading.setVisibility(View.GONE);
				tv_city_location.setVisibility(View.VISIBLE);

			}
		}
	}
}

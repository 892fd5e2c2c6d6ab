/*
 * Home screen of a cinema ticket comparison flow: creating it binds the views, shows a placeholder
 * row in the nearby-cinema list, starts a location client and requests an ad. The first location
 * fix stops the client and settles on a city name, using a fixed fallback city when the fix fails
 * or has no city. It then chains requests: city info first, then the nearby cinemas and the film
 * list for the returned city id. The cinemas the user picks build up in listForCompare, which the
 * list clicks, the compare button and the screens started for a result all read or change. Those
 * screens report back through onActivityResult, keyed by the request-code constants.
 */
package com.tortero.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tortero.R;
import com.tortero.adapter.NearCinemaAdapter;
import com.tortero.adapter.ShowTimeAdapter;
import com.tortero.application.MainApplication;
import com.tortero.bean.ADBean;
import com.tortero.bean.CernmaList;
import com.tortero.bean.CityInfo;
import com.tortero.bean.CityList;
import com.tortero.bean.Film;
import com.tortero.bean.NearTheaterList;
import com.tortero.custom.ResponseHandler;
import com.tortero.utils.JsonUtils;
import com.tortero.utils.L;
import com.tortero.utils.PhoneUtils;
import com.tortero.utils.RequestManager;
import com.tortero.utils.RequstBuilder;
import com.tortero.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener, so onClick tells the views registered in initView apart
 * by id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private ListView lv_show_data;
	private TextView bt_chose_movie;

	private Button bt_chose_time;
	private Button bt_refush;
	private Button bt_suggestion;
	private Button bt_search_more;
	private LinearLayout bt_change_location;
	private TextView location_name;// 城市地理位置名称
	private ListView lv_near_cinema;
	private Button bt_compare_price;
	private ShowTimeAdapter adapter;
	private Dialog dialog;

	private LocationClient mLocationClient;// 百度SDK定位的mLocationClient
	private MyLocationListener mMyLocationListener;// 当前注册在mLocationClient上的监听

	private NearCinemaAdapter nearAdapter;

	private String longitude;
	private String latitude;
	/**
	 * Backs the nearby list from initSearch on; the location callback refills it with one message
	 * row, and goWrong shows that same list.
	 */
	private ArrayList<NearTheaterList> list;

	private ImageView iv_make_gone;
	private RelativeLayout ll_theater_info;
	private RelativeLayout rl_worng_net;
	private RelativeLayout rl_collect_net;
	private RelativeLayout location_failer;

	private ArrayList<NearTheaterList> cinemaList;
	private ArrayList<CernmaList.Cinema> cinema;
	private CityList.CityItem city;
	private String cinemaName;

	private ImageView ad_pic;
	private TextView ad_text;

	private String cityId;

	private LinearLayout ic_main_black;
	private TextView tv_from_net;
	private TextView tv_cinema_place;
	private TextView tv_film_place;
	private TextView tv_chose_channel_price;
	private TextView tv_type;

	/**
	 * Cinemas picked for comparison; its size decides which compare screen the compare button
	 * opens.
	 */
	private ArrayList<NearTheaterList> listForCompare;
	/**
	 * Cinema saved in preferences. When present it is pinned as the first row of each
	 * nearby-cinema result.
	 */
	private NearTheaterList goneCinema;

	private String cityName;

	private static final int SEARCH_MORE = 2;
	private String content;// 携带的内容，空表示都不携带，由于几种情况

	private ADBean adBean;

	private String goneCinemaName;

	private String goneCinemaId;

	private SharedPreferences sp;

	private SharedPreferences.Editor edit;

	private LinearLayout ad_layout;

	private Context context;

	private Film filmBean;

	private String movieId;

	private Film.Result result;
	
	private ArrayList<Film.Result> results;//全部影片

	private TextView tv_movie;
	private RelativeLayout rl_movie;

	/**
	 * Read by no code in this class.
	 */
	private int checked;

	private static final int MOVIE_CODE = 1;// 选择影片activity的标记

	private static final int CITY_LIST_CODE = 3;// 选择城市列表的标记

	private static final int COMPARE_CODE = 4;// 比较一个影院

	private ArrayList<String> date_list;

	private String CurrentTime; // 当前时间

	private CityInfo bean;

	private String nextDay;// 之后的日期

	private String currCityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		// Builds the views first, because stayDistrict's result is only read later by the
		// nearby-cinema response.
		init();
		stayDistrict();
	}

	/**
	 * 记录用户选择的影院
	 * 
	 * */
	private void stayDistrict() {
		// goneCinema is built only when both name and id are stored; with either missing it stays
		// null, and the server list is shown unchanged.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		edit = sp.edit();
		goneCinemaName = sp.getString("goneCinemaName", null);
		goneCinemaId = sp.getString("goneCinemaId", null);
		if (goneCinemaName != null && goneCinemaId != null) {
			goneCinema = new NearTheaterList();
			goneCinema.name = goneCinemaName;
			goneCinema.id = goneCinemaId;
		}
	}

	private void init() {
		// Order matters: initView binds lv_near_cinema before initSearch gives it an adapter, and
		// initData then starts location, whose callback fills the list that initSearch created.
		// The refresh button calls this again to rebuild everything.
		initView();
		initSearch();
		initData();
	}

	/**
	 * 初始化搜索中
	 * 
	 * */
	private void initSearch() {
		// A fresh one-row list and a new adapter, so a refresh drops the previous city's cinemas
		// until new results arrive.
		list = new ArrayList<NearTheaterList>();// 定义集合list
		NearTheaterList searchList = new NearTheaterList();// 用于显示正在搜索的提示
		searchList.name = getResources().getString(R.string.searing);
		list.add(searchList);

		nearAdapter = new NearCinemaAdapter(list, MainActivity.this);
		lv_near_cinema.setAdapter(nearAdapter);
	}

	private void initData() {
		ShareSDK.initSDK(this);
		initBD();// 百度定位
		// Recreated on every init, so a refresh also clears the earlier cinema selection.
		listForCompare = new ArrayList<NearTheaterList>();
		// The image loader is set up before getADData, because the ad response may display an
		// image through it.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		ImageLoader.getInstance().init(config);

		getADData();
	}

	/**
	 * 获得广告数据
	 * 
	 * */
	private void getADData() {
		RequestManager requestManager = RequestManager.getInstance();
		requestManager.requestForGet("http://www.moviecompare.example/tortero_api/fs/adv_partner/",
				RequstBuilder.getAD(this), new ResponseHandler() {

			@Override
			public void onSuccess(int code, String content) {
				// The body is parsed straight into ADBean; the ad is shown only when title, target
				// URL and image URL are all non-empty, and otherwise ad_layout keeps its layout
				// visibility.
				Gson gson = new Gson();
				adBean = gson.fromJson(content, ADBean.class);
				String title = adBean.getTitle();
				String ad_url = adBean.getGo_url();
				String imageUrl = adBean.getImgurl();
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(ad_url) && !TextUtils.isEmpty(imageUrl)) {
					ad_layout.setVisibility(View.VISIBLE);
					if (PhoneUtils.haveNetWork(context)) {
						rl_worng_net.setVisibility(View.GONE);
						rl_collect_net.setVisibility(View.VISIBLE);
					}

					if (PhoneUtils.haveNetWork(context)) {
						rl_worng_net.setVisibility(View.GONE);
						rl_collect_net.setVisibility(View.VISIBLE);

						// Tall screens show the image only. For example, a height of 800 shows
						// ad_pic, while 480 or less shows the title as underlined text.
						if (MainApplication.screenHeight > 480) {// 分辨率高的机型，不需要显示文字，只需要显示图片;
							ad_pic.setVisibility(View.VISIBLE);
							ad_text.setVisibility(View.GONE);
							// 获取显示图片的参数
							DisplayImageOptions options = MainApplication.getOptions();
							ImageLoader.getInstance().displayImage(imageUrl, ad_pic, options);
						} else {
							ad_pic.setVisibility(View.GONE);
							ad_text.setVisibility(View.VISIBLE);
							ad_text.setText(Html.fromHtml("<u>" + title + "</u>"));
						}
					} else {
						// 网络不给力上，直接隐藏
						ad_layout.setVisibility(View.GONE);
					}
					L.i("广告数据是：" + " title:" + title + ",ad_url:" + ad_url + ",imageUrl:" + imageUrl);
				}
			}

			@Override
			public void onFailure(int code, String errorContent, Throwable throwable) {
				// The ad area stays hidden on failure, so the ad click handlers are only reachable
				// after adBean was parsed.
				ad_layout.setVisibility(View.GONE);// 请求失败，直接隐藏
			}
		});

	}

	/**
	 * 初始化view控件
	 * 
	 * */
	private void initView() {
		// 初始化控件id
		bt_chose_movie = (TextView) findViewById(R.id.bt_chose_movie);
		// cinema_name, cinema_distance and iv_gone are bound here, though their fields are
		// declared further down the class.
		bt_chose_time = (Button) findViewById(R.id.bt_chose_time);
		bt_compare_price = (Button) findViewById(R.id.bt_compare_price);
		bt_suggestion = (Button) findViewById(R.id.bt_suggestion);
		bt_change_location = (LinearLayout) findViewById(R.id.bt_change_location);
		location_name = (TextView) findViewById(R.id.location_name);
		lv_near_cinema = (ListView) findViewById(R.id.lv_near_cinema);
		iv_gone = (ImageView) findViewById(R.id.iv_gone);
		cinema_name = (TextView) findViewById(R.id.cinema_name);
		cinema_distance = (TextView) findViewById(R.id.cinema_distance);
		ic_main_black = (LinearLayout) findViewById(R.id.ic_main_black);
		tv_from_net = (TextView) findViewById(R.id.tv_from_net);

		tv_cinema_place = (TextView) findViewById(R.id.tv_cinema_place);
		tv_film_place = (TextView) findViewById(R.id.tv_film_place);
		tv_chose_channel_price = (TextView) findViewById(R.id.tv_chose_channel_price);
		tv_type = (TextView) findViewById(R.id.tv_type);
		iv_make_gone = (ImageView) findViewById(R.id.iv_make_gone);
		ll_theater_info = (RelativeLayout) findViewById(R.id.ll_theater_info);
		rl_worng_net = (RelativeLayout) findViewById(R.id.rl_worng_net);
		rl_collect_net = (RelativeLayout) findViewById(R.id.rl_collect_net);
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		ad_pic = (ImageView) findViewById(R.id.ad_pic);
		ad_text = (TextView) findViewById(R.id.ad_text);

		bt_refush = (Button) findViewById(R.id.bt_refush);

		tv_movie = (TextView) findViewById(R.id.tv_movie);
		rl_movie = (RelativeLayout) findViewById(R.id.rl_movie);

		// 给View植入监听事件
		bt_refush.setOnClickListener(this);
		ad_text.setOnClickListener(this);
		ad_pic.setOnClickListener(this);
		rl_movie.setOnClickListener(this);
		bt_chose_time.setOnClickListener(this);
		bt_compare_price.setOnClickListener(this);
		bt_suggestion.setOnClickListener(this);
		bt_change_location.setOnClickListener(this);
		iv_make_gone.setOnClickListener(this);

		// 给设定时间button设置下划线
		bt_refush.setText(addTextLine("点击刷新"));
		bt_suggestion.setText(addTextLine(getString(R.string.prize_error)));

		// Must run before the date button text is set below, because it fills CurrentTime with
		// today's date.
		initDateList();
		
		//网络错误显示图片
		if (PhoneUtils.haveNetWork(MainActivity.this)) {
			// Only the connected panel is switched on here; with no network both panels keep their
			// layout visibility.
			rl_worng_net.setVisibility(View.GONE);
			rl_collect_net.setVisibility(View.VISIBLE);
		}
		// Starts as the layout's default text and is replaced once a location fix arrives.
		cityName = location_name.getText().toString();
		bt_chose_time.setText(CurrentTime);
	}

	private TextView cinema_name;
	private TextView cinema_distance;
	private ImageView iv_gone;

	/**
	 * 给textview加上下划线
	 * 
	 * */
	private Spanned addTextLine(String str) {
		return Html.fromHtml("<u>" + str + "</u>");
	}

	private void initBD() {
		// 得到应用全局的定位服务LocationClient类
		MainApplication application = (MainApplication) getApplication();
		// The location client belongs to the application, so the listener is what ties it to this
		// activity instance.
		mLocationClient = application.getmLocationClient();
		// 注册监听函数；刷新时上一个监听若还没收到定位，先注销它
		if (mMyLocationListener != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
		}
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// 初始化LocationClientOption
		LocationClientOption option = new LocationClientOption();
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		option.setIsNeedAddress(true);// 是否需要地址信息
		option.setOpenGps(true);// 是否打开gps进行定位
		option.setCoorType("bd09ll");// 设置坐标系
		option.setProdName(getPackageName());// 设置产品线名称
		// Asks for a fix every 3000 ms, but MyLocationListener stops the client after the first
		// fix, so in practice one fix is used per init.
		option.setScanSpan(3000);// 设置定时定位的时间间隔。单位毫秒

		mLocationClient.setLocOption(option);

		// 开启定位
		if (mLocationClient != null) {
			// Starting the client leads to onReceiveLocation, which drives the city and cinema
			// loading.
			L.e("BD定位SDK启动");
			mLocationClient.start();
		}
	}

	/**
	 * 实现百度SDK定位的监听器类
	 * 
	 * */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {// 监听函数，有更新位置的时候，这个函数会被调用

			// Only the first fix is used. A later refresh gets a new one by calling init() again,
			// which registers a new listener and restarts the client.
			if (mLocationClient != null) {
				mLocationClient.stop();// 停止定位
				mLocationClient.unRegisterLocationListener(this);// 注销监听，刷新时会重新注册
			}
			// 用于正在搜索断网等断网提示
			list.clear();
			// The single row now carries the error text, so any later goWrong(list) call shows
			// this message instead of the searching text.
			NearTheaterList searchList = new NearTheaterList();
			searchList.name = getResources().getString(R.string.searing_error);
			list.add(searchList);
			// Coordinates become strings by concatenation, because the request builders and the
			// adapter take them as strings.
			longitude = location.getLongitude() + "";
			latitude = location.getLatitude() + "";

			int code = location.getLocType(); // 获取定位结果
			L.i("MainActivity百度地图定位成功：longitude:" + longitude + ",latitude:" + latitude
					+ ",cityName:" + location.getCity() + ",address" + location.getAddrStr());
			// With no network no request is made, and the list just shows the error row.
			if (PhoneUtils.haveNetWork(context)) {
				// 61—GPS定位结果，GPS定位成功|65—定位缓存的结果
				// 161—表示网络定位结果
				if (code == BDLocation.TypeGpsLocation || code == BDLocation.TypeCacheLocation
						|| code == BDLocation.TypeNetWorkLocation) {
					String bdLocationName = location.getCity();// 获取定位成功的城市名字
					if (!TextUtils.isEmpty(bdLocationName)) {
						cityName = bdLocationName;
						// The adapter gets the city name before the suffix below is stripped,
						// while location_name shows the stripped form.
						nearAdapter.setLocation(longitude, latitude, cityName);// 更新经纬度，计算和附近影院的距离
						// 如果是市，就移去，如：上海市，北京市
						if (cityName.contains("市")) {
							cityName = cityName.replace("市", "");
						}
						location_name.setText(cityName);// 定位成功，设置定位的城市
					} else {
						// A fix with no city name falls back to the default city and shows the
						// error row, but the loading chain still runs below.
						cityName = "北京";
						goWrong(list);
					}

				} else {
					// 定位失败
					L.e("百度地图定位失败");
					cityName = "北京";// 定位失败，默认北京;
					UIUtils.showToast(MainActivity.this, "定位失败");
					goWrong(list);
				}
				location_name.setText(cityName);// 定位失败时显示默认城市北京
				// Runs for every networked branch, including failed fixes, so the cinemas and
				// films still load for the default city. In that case the coordinates are whatever
				// the failed fix reported.
				getInfo(cityName, longitude, latitude);
			} else {
				goWrong(list);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bt_refush: // 点击刷新data
			// Refresh without network does nothing; with network it re-runs the whole init path,
			// including a new location request.
			if (PhoneUtils.haveNetWork(MainActivity.this)) {
				rl_worng_net.setVisibility(View.GONE);
				rl_collect_net.setVisibility(View.VISIBLE);
				init();
			}
			break;
		case R.id.ad_pic:
		case R.id.ad_text:
			// Both ad views open the same in-app page with the parsed target URL.
			Intent intent = new Intent(MainActivity.this,
					OtherActivity.class);
			intent.putExtra("AD_URL", adBean.getGo_url());
			startActivity(intent);
			break;
		case R.id.rl_movie:
			Intent intent_movie = new Intent(context, FilmListActivity.class);
			currCityName = location_name.getText().toString().trim();
			// Opens only once a film list has loaded; curr and results are sent so the film screen
			// can restore the previous choice.
			if (PhoneUtils.haveNetWork(this)) {
				if (filmBean != null) {
					intent_movie.putExtra("filmBean", filmBean);
					intent_movie.putExtra("cityId", cityId);
					intent_movie.putExtra("curresult", curr);// 当前选中记录，有些电影只能区分电影标题，所以采用curr来记录选择的对象结果
					intent_movie.putExtra("resultsto", results);
					startActivityForResult(intent_movie, MOVIE_CODE);
					overridePendingTransition(R.anim.other_in, R.anim.other_out);// 页面动画
				}
			}
			break;

		// 选择时间，弹出列表框
		case R.id.bt_chose_time:
			showTimeDialog();
			break;
		case R.id.bt_compare_price:

			Intent intent_compare = new Intent(context, CoparePriceActivity.class);
			Intent intent_compare_many = new Intent(context, ManyCompareActivity.class);
			// With no chosen film the last movieId is kept. It is null only if no film was ever
			// chosen or loaded.
			if (result != null) {
				movieId = result.id;
			}
			String time = bt_chose_time.getText().toString().trim();

			intent_compare.putExtra("movieId", movieId);
			intent_compare.putExtra("comparelist", listForCompare);
			intent_compare.putExtra("time", time);

			intent_compare_many.putExtra("movieId", movieId);
			intent_compare_many.putExtra("comparelist", listForCompare);
			intent_compare_many.putExtra("time", time);

			// The comparison text is added only to the single-cinema intent.
			if (content != null) {
				intent_compare.putExtra("content", content);
			}

			// Checks run in order, film first and then cinema count. With one cinema the single
			// compare screen opens for a result; two or three open the multi compare screen; more
			// than three does nothing.
			if (movieId == null) {
				UIUtils.showToast(this, "请选择影片");
				break;
			}
			if (listForCompare.size() == 0) {
				UIUtils.showToast(this, "请选择影院");
				break;
			}
			if (listForCompare.size() == 1) {
				startActivityForResult(intent_compare, COMPARE_CODE);
				break;
			} else if (listForCompare.size() > 3) {
				break;
			} else {
				startActivity(intent_compare_many);
			}

			break;
		case R.id.bt_change_location:
			Intent intent_location = new Intent(context, CityListActivity.class);
			intent_location.putExtra("location_cityname", cityName);
			startActivityForResult(intent_location, CITY_LIST_CODE);
			overridePendingTransition(R.anim.city_list_in, R.anim.city_list_out);
			break;
		case R.id.bt_suggestion:
			Intent intent_sugg = new Intent(context, SuggestionActivity.class);
			startActivity(intent_sugg);
			overridePendingTransition(R.anim.other_in, R.anim.other_out);
			break;
		// 去掉临时找错区
		case R.id.iv_make_gone:
			ic_main_black.setVisibility(View.GONE);
			// Clearing content means the next single-cinema compare carries no earlier comparison
			// text.
			content = null;
			break;
		}
	}

	/**
	 * 初始化附近影院
	 * 
	 * */
	private void initNearCinema(final ArrayList<NearTheaterList> list) {
		list.get(0).isChecked = true;// 设置默认选中第一个item
		if (nearAdapter == null) {
			nearAdapter = new NearCinemaAdapter(list, context);
			lv_near_cinema.setAdapter(nearAdapter);
		} else {
			nearAdapter.setData(list);
			// Distances are passed to the adapter only when both coordinates and a city label
			// exist.
			if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)
					&& !TextUtils.isEmpty(location_name.getText().toString().trim())) {
				nearAdapter.setLocation(longitude, latitude, location_name.getText().toString().trim());
			}
			nearAdapter.notifyDataSetChanged();
		}

		// 将selected添加到list里面，进行比较
		if (!listForCompare.contains(list.get(0))) {
			// The contains check stops the first item from being added twice when it is already
			// selected.
			listForCompare.add(list.get(0));
		}
		ll_theater_info.setVisibility(View.VISIBLE);
		lv_near_cinema.setVisibility(View.VISIBLE);

		// The listener captures this call's list, so each new result set replaces the click
		// handling along with the rows.
		lv_near_cinema.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each click toggles the row's checked state and keeps listForCompare in step:
				// unchecking removes the row, checking adds it once.
				if (list.get(position).isChecked) {// 先判断是不是选中了，如果已经选中了，那么久进行反向设置
					list.get(position).isChecked = false;
					if (listForCompare.contains(list.get(position))) {// 先包含的前提下，才能移除
						listForCompare.remove(list.get(position));
					}
				} else {
					list.get(position).isChecked = true;
					if (!listForCompare.contains(list.get(position))) {
						listForCompare.add(list.get(position));
					}
				}
				nearAdapter.notifyDataSetChanged();

			}

		});
	}

	/**
	 * 初始化时间list
	 * 
	 * */
	public void initDateList() {
		// Builds four date strings: today and the next three days.
		date_list = new ArrayList<String>();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		CurrentTime = formatter.format(curDate);
		Long time = null;
		date_list.add(CurrentTime);
		try {
			// Parsing the formatted date yields midnight of today, so each added step lands on the
			// next day's date.
			Date dateTime = formatter.parse(CurrentTime);
			time = dateTime.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Adds 86,400,000 ms (one day) per step, so day D produces the strings for D+1, D+2 and
		// D+3.
		for (int i = 1; i < 4; i++) {
			time += 24 * 60 * 60 * 1000;
			nextDay = formatter.format(new Date(time));
			date_list.add(nextDay);
		}
	}

	/**
	 * 展示时间选择的dialog
	 * 
	 * */
	public void showTimeDialog() {
		// A new dialog is built on every call from the same date list.
		dialog = new Dialog(context, R.style.CustomDialog);

		dialog.setContentView(R.layout.date_dialog_view);
		lv_show_data = (ListView) dialog.findViewById(R.id.lv_show_data);
		lv_show_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bt_chose_time.setText(date_list.get(position));
				// The fourth row puts a text label on the button instead of a date, and the
				// compare button later sends that label as the time.
				if (position == 3) {
					bt_chose_time.setText("三天后");
				}
				dialog.dismiss();
			}
		});
		adapter = new ShowTimeAdapter(date_list, context);
		lv_show_data.setAdapter(adapter);
		dialog.show();
	}

	private int curr;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case MOVIE_CODE: // 电影列表的返回，获取电影详细信息的返回
			if (data != null) {
					
				// A previous film stays selected when the result has no film extra.
				if (data.getSerializableExtra("film") != null) {
					// 设置bt_film_name
					result = (Film.Result) data.getSerializableExtra("film");
				}
				// Overwritten even when the extra is missing, and curr falls back to 0.
				results = (ArrayList<Film.Result>) data.getSerializableExtra("results");
				curr = data.getIntExtra("curr", 0);

				if (result != null) {
					bt_chose_movie.setText(result.title);
				}

			}

			break;

		case SEARCH_MORE: // 获取影院数据
			// 选择更多影院搜索
			if (data != null) {
				// Picked cinemas replace the whole compare selection; each arrives already checked
				// from cinemaToTheater.
				cinema = (ArrayList<CernmaList.Cinema>) data.getSerializableExtra("cinema");
				if (cinema.size() >= 1) {
					// 将cinema转换为filmlist;
					ArrayList<NearTheaterList> cinemaToTheater = cinemaToTheater(cinema);
					// After the selection is replaced, initNearCinema's contains check keeps item
					// 0 from being added a second time.
					listForCompare.clear();
					listForCompare.addAll(cinemaToTheater);
					// 更新附近影院列表;
					initNearCinema(cinemaToTheater);

				}
			}

			break;
		case CITY_LIST_CODE: // 城市列表的数据
			// 选择具体城市,获取具体的城市名
			if (data != null) {
				// A new city reloads cinemas and films for its id; the old selection is cleared
				// and the film index goes back to 0.
				city = (CityList.CityItem) data.getSerializableExtra("city");
				if (city != null) {
					location_name.setText(city.cityname);
					// 更新当前影院数据
					getNearCinemaList(city.cityid, longitude, latitude);
					listForCompare.clear();

					// 获取影片cityid
					cityId = city.cityid;

					// 更新影片数据
					getFilm(city.cityid);
					curr = 0;
				}
			}
			// Runs even when no data came back, so the list redraws with its current rows.
			nearAdapter.notifyDataSetChanged();
			break;

		// 选择影院并进行比较
		case COMPARE_CODE:
			if (data != null) {
				// The compare screen returns fields joined by "####". For example,
				// "a####b####c####d" gives four parts and hides the film-place line, five parts
				// show it, and any other count leaves the old text but still shows the panel.
				content = data.getStringExtra("compare");
				if (content != null) {
					String[] split = content.split("####");
					if (split.length == 4) {
						tv_from_net.setText(split[0]);
						tv_cinema_place.setText(split[1]);
						tv_chose_channel_price.setText(split[2]);
						tv_type.setText(split[3]);
						tv_film_place.setVisibility(View.GONE);
					} else if (split.length == 5) {
						tv_from_net.setText(split[0]);
						tv_cinema_place.setText(split[1]);
						tv_chose_channel_price.setText(split[2]);
						tv_type.setText(split[3]);
						tv_film_place.setText(split[4]);
						tv_film_place.setVisibility(View.VISIBLE);
					}
					ic_main_black.setVisibility(View.VISIBLE);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 将cinema转换为filmlist
	 * 
	 * */
	public ArrayList<NearTheaterList> cinemaToTheater(ArrayList<CernmaList.Cinema> cinemas) {
		// Copies the shared fields and marks every copy checked, so all the returned cinemas start
		// out selected.
		ArrayList<NearTheaterList> list = new ArrayList<NearTheaterList>();
		for (int i = 0; i < cinemas.size(); i++) {
			NearTheaterList listItem = new NearTheaterList();
			listItem.distance = cinemas.get(i).distance;
			listItem.district_index = cinemas.get(i).district_index;
			listItem.districtname = cinemas.get(i).districtname;
			listItem.id = cinemas.get(i).id;
			listItem.name = cinemas.get(i).name;
			listItem.isChecked = true;
			list.add(listItem);
		}
		return list;
	}


	/**
	 * Resolves the city name to an id, then starts the cinema and film requests for that id,
	 * storing it in cityId for the film screen.
	 */
	public void getInfo(final String cityName, final String longitude, final String latitude) {

		RequestManager requestManager = RequestManager.getInstance();
		requestManager.requestForGet("http://www.moviecompare.example/tortero_api/fs/cityinfo/",
				RequstBuilder.getCityInfo(cityName), new ResponseHandler() {

			@Override
			public void onSuccess(int code, String content) {
				bean = JsonUtils.jsonToBean(content, CityInfo.class);
				getNearCinemaList(bean.cityid, longitude, latitude);
				cityId = bean.cityid;
				getFilm(bean.cityid);// 获取影片数据

			}

			@Override
			public void onFailure(int code, String errorContent, Throwable throwable) {
				UIUtils.showToast(MainActivity.this, "网络似乎有问题");// 影院列表仍是未能搜索到附近影院
			}
		});
	}

	/**
	 * 获取附近影院列表
	 * 
	 * */
	public void getNearCinemaList(String cityId, String longitude, String latitude) {

		RequestManager requestManager = RequestManager.getInstance();
		requestManager.requestForGet("http://www.moviecompare.example/tortero_api/fs/near_cinemalist/",
				RequstBuilder.getNearCinemaList(cityId, longitude, latitude), new ResponseHandler() {

					@Override
					public void onSuccess(int code, String content) {
						// The body is parsed as a JSON array of nearby cinemas.
						Gson gson = new Gson();
						ArrayList<NearTheaterList> cinemaList = gson.fromJson(content,
								new TypeToken<List<NearTheaterList>>() {
								}.getType());
						ArrayList<NearTheaterList> listC;
						// The saved cinema goes first, and any server row with the same id is
						// skipped so it is not listed twice.
						if (goneCinema != null) {// 用于处理有id，但是别的影院没有对应的id的情况，出错
							listC = new ArrayList<NearTheaterList>();
							listC.add(goneCinema);
							// With an empty server list, listC still holds the saved cinema, so it
							// is shown alone and iv_gone keeps its visibility.
							if (cinemaList.size() > 0) {
								for (int i = 0; i < cinemaList.size(); i++) {
									if (!goneCinema.id.equals(cinemaList.get(i).id)) {
										listC.add(cinemaList.get(i));
									}
								}
								// Only a list of exactly four is cut: for example, the saved
								// cinema plus three others gives four, and the fourth is dropped,
								// leaving three.
								if (listC.size() == 4) {
									listC.remove(3);
								}
								iv_gone.setVisibility(View.VISIBLE);
							}
						} else {
							listC = cinemaList;
							iv_gone.setVisibility(View.VISIBLE);
						}

						// 附近没有影院：显示未能搜索到附近影院
						if (listC.isEmpty()) {
							// Returning here keeps initNearCinema, which needs a non-empty list,
							// from running; the error row is shown instead.
							goWrong(list);
							return;
						}
						// The first row is also the one initNearCinema checks by default.
						cinemaName = listC.get(0).name;
						initNearCinema(listC);
					}

					@Override
					public void onFailure(int code, String errorContent, Throwable throwable) {
						goWrong(list);// 换城市时不留着上一个城市的影院
						UIUtils.showToast(MainActivity.this, "网络似乎有问题");
					}
				});

	}

	/**
	 * 获取失败,此时的listC是固定的
	 * 
	 * */
	private void goWrong(ArrayList<NearTheaterList> cinemaList) {
		// Shows the given list, creating the adapter only if none exists yet.
		if (nearAdapter != null) {
			nearAdapter.setData(cinemaList);
			nearAdapter.notifyDataSetChanged();
		} else {
			nearAdapter = new NearCinemaAdapter(cinemaList, this);
			lv_near_cinema.setAdapter(nearAdapter);
		}
	}

	/**
	 * 获取影片信息
	 */
	public void getFilm(final String cityId) {
		RequestManager requestManager = RequestManager.getInstance();
		// 第二个参数里面，需要cityid
		requestManager.requestForGet("http://www.moviecompare.example/tortero_api/fs/movielist/",
				RequstBuilder.getMovieList(cityId), new ResponseHandler() {

			@Override
			public void onSuccess(int code, String content) {
				// An empty body keeps the previous filmBean.
				if (!TextUtils.isEmpty(content)) {
					filmBean = JsonUtils.jsonToBean(content, Film.class);
				}
				// The first film becomes the default choice; results is reset so the film screen
				// gets no stale list from another city.
				if (filmBean != null && filmBean.results != null && filmBean.results.size() > 0) {
					result = filmBean.results.get(0);
					results = null;
					bt_chose_movie.setText(filmBean.results.get(0).title);
				}
			}

			// On failure the previous film choice and filmBean stay in place.
			@Override
			public void onFailure(int code, String errorContent, Throwable throwable) {
			}
		});
	}

	/**
	 * Two back presses within this many milliseconds exit.
	 */
	private final int BACK_SECOND = 1000; // 退出程序间隔时间1秒
	/**
	 * Starts at 0, so the first press is always far from it and only shows the toast.
	 */
	private Long first = 0L;

	@Override
	public void onBackPressed() {
		Long second = System.currentTimeMillis();
		// For example, a second press 600 ms after the first exits, while one 1500 ms after
		// becomes the new reference time and shows the toast again.
		if (second - first < BACK_SECOND) {
			ImageLoader.getInstance().stop();
			super.onBackPressed();
			// On exit the stored selection flag and the application-wide dialog counters are
			// reset, and the preference is written with commit.
			edit.putInt("isSelected", 0);// 退出程序后，isselect为0
			MainApplication.showCount = 0;
			MainApplication.isShowDialog = true;
			edit.commit();
		} else {
			first = second;
			UIUtils.showToast(MainActivity.this, "再点击一次退出程序");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
		// Redraws the nearby list when returning from another screen, which can differ in state
		// such as checked rows.
		if (nearAdapter != null) {
			nearAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops location updates whenever the screen is no longer visible, including before a
		// first fix arrives.
		if (mLocationClient != null) {
			mLocationClient.stop();// 停止定位
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 全局的定位客户端不再引用已关闭的首页
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
		}
	}
}

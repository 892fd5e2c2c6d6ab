/*
 * Lists a city's cinemas by district and returns the ones gathered in collectList to the caller.
 * initData reads the city name and coordinates from the intent and, when the network is up,
 * getInfo fetches the city id and then getCinemaList loads the cinemas into a TheaterListAdapter.
 * That adapter is handed collectList, collAdapter, lv_collect and tv_most, the same objects that
 * drive the second list. Typing in the search field or tapping search refilters the districts
 * through search, and the confirm button returns collectList with result code 2.
 */
package com.tortero.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.tortero.R;
import com.tortero.adapter.CollectAdapter;
import com.tortero.adapter.TheaterListAdapter;
import com.tortero.bean.CernmaList;
import com.tortero.bean.CityInfo;
import com.tortero.custom.ResponseHandler;
import com.tortero.utils.JsonUtils;
import com.tortero.utils.PhoneUtils;
import com.tortero.utils.RequestManager;
import com.tortero.utils.RequstBuilder;
import com.tortero.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CinemaListActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private TextView iv_title_name;
	/**
	 * City info parsed by getInfo; getCinemaList reads its cityid, so it must be set before that
	 * request is built.
	 */
	private CityInfo bean;
	
	private LocationClient mLocationClient;
	
	/**
	 * One list shared by reference: collAdapter shows it, TheaterListAdapter receives it, and
	 * goBack returns it.
	 */
	private ArrayList<CernmaList.Cinema> collectList;
	/**
	 * Scratch list for the district being scanned in search; set to null after each district.
	 */
	private ArrayList<CernmaList.Cinema> CinemaListForSearch;
	/**
	 * Full server response; search scans it and the filter falls back to it when nothing matches.
	 */
	private CernmaList cinemaList;
	private TheaterListAdapter adapter;
	private LinearLayout bt_back_bar;
	private ImageView bt_search;
	private EditText et_search;
	private String cityName;
	private String longitude;
	private String latitude;
	private CernmaList.MyCinemaResult myResult;
	
	private RelativeLayout rl_loading_progress;
	
	private String inputCinemaName;
	private ListView lv_collect;
	private CollectAdapter collAdapter;
	private TextView bt_ok;
	private LinearLayout ll_collect;
	private TextView tv_most;
	private ListView lv_theater_list;
	@Override
	public int setContentView() {
		return R.layout.activity_theater_list;
	}
	
	@Override
	public void initView() {
		bt_back_bar = (LinearLayout) findViewById(R.id.bt_title_back);
		bt_search = (ImageView) findViewById(R.id.bt_search);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		lv_theater_list = (ListView) findViewById(R.id.lv_theater_list);
		rl_loading_progress = (RelativeLayout) findViewById(R.id.rl_loading_progress);
		lv_collect = (ListView) findViewById(R.id.lv_collect);
		bt_ok = (TextView) findViewById(R.id.bt_ok);
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		tv_most = (TextView) findViewById(R.id.tv_most);
	}
	@Override
	public void initData() {
		
		// These extras may be absent, in which case null is passed on to the request builders.
		cityName = getIntent().getStringExtra("cityname");
		longitude = getIntent().getStringExtra("longitude");
		latitude = getIntent().getStringExtra("latitude");
		context=this;
		
		lv_theater_list.requestFocus();
		et_search.addTextChangedListener(new MyTextWatcher());
		bt_search.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		
		collectList = new ArrayList<CernmaList.Cinema>();
		
		// Starts empty; tv_most goes to both adapters and starts hidden.
		collAdapter = new CollectAdapter(collectList,context,tv_most);
		lv_collect.setAdapter(collAdapter);
		tv_most.setVisibility(View.GONE);
		initTitle();
		
		// With no network nothing is requested, adapter stays null and the search filter returns
		// early.
		if(PhoneUtils.isNetworkAvailable(this)){
			getInfo(cityName, longitude, latitude);
		}
		
	}
	/**
	 * Two-step chain: the city info response supplies bean.cityid, which the cinema list request
	 * needs, so that request starts only from onSuccess. A failure of either hides the loading
	 * panel and says so.
	 */
	public void getInfo(String cityName, final String lon, final String lat){
			
			RequestManager requestManager = RequestManager.getInstance();
			
			requestManager.requestForGet("http://api.cinema.example/tortero_api/fs/cityinfo/", RequstBuilder.getCityInfo(cityName), new ResponseHandler() {

				@Override
				public void onSuccess(int statusCode, String content) {
					
					bean = JsonUtils.jsonToBean(content, CityInfo.class);
					// lon and lat come from getInfo's final parameters, captured by this callback.
					getCinemaList(lon, lat);
				}
				
				@Override
				public void onFailure(int statusCode, String error_msg, Throwable throwable) {
					rl_loading_progress.setVisibility(View.GONE);
					UIUtils.showToast(CinemaListActivity.this, "网络似乎有问题");
				}	
			});
		}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed() has finished the activity, so this exit animation
		// replaces the default one.
		overridePendingTransition(R.anim.in_other, R.anim.out_other);
	}
	/**
	 * Needs bean from getInfo. A success builds a new adapter over the fresh cinemaList, which
	 * also lets the search filter run, then hides the loading panel and shows the collect area.
	 */
	public void getCinemaList(String lon,String lat){
		RequestManager requestManager = RequestManager.getInstance();
		
		requestManager.requestForGet("http://api.cinema.example/tortero_api/fs/cinemalist/", RequstBuilder.getCinemaList(bean.cityid, lon, lat), new ResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				
				cinemaList = JsonUtils.jsonToBean(content, CernmaList.class);
				adapter=new TheaterListAdapter(cinemaList, CinemaListActivity.this,lv_collect,collAdapter,collectList,tv_most);
				lv_theater_list.setAdapter(adapter);
				rl_loading_progress.setVisibility(View.GONE);
				ll_collect.setVisibility(View.VISIBLE);

			}
			
			@Override
			public void onFailure(int statusCode, String error_msg, Throwable throwable) {
				rl_loading_progress.setVisibility(View.GONE);
				UIUtils.showToast(CinemaListActivity.this, "网络似乎有问题");
			}	
		});
		}
	
	private void initTitle(){
		iv_title_name.setText("影院");
		bt_back_bar.setVisibility(View.VISIBLE);
		bt_ok.setVisibility(View.VISIBLE);
		// The title-bar back leaves without setting a result, so the caller receives collectList
		// only through bt_ok.
		bt_back_bar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	private void goBack(){
		// Result code 2 and the "cinema" extra are set before onBackPressed finishes the activity,
		// so the caller receives them; the list travels as a Serializable, so its elements must
		// serialize too.
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("cinema", collectList);
		setResult(2, intent);
		onBackPressed();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd under the same name in onPause.
		MobclickAgent.onPageStart("CinemaListActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CinemaListActivity");
		MobclickAgent.onPause(this);
	}
	
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Only stops the client; the location itself is not read.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search:
			// Trimmed again inside search, so surrounding spaces never matter.
			inputCinemaName = et_search.getEditableText().toString().trim();
			// 和输入时一样过滤列表
			new MyTextWatcher().onTextChanged(inputCinemaName, 0, 0, 0);
			break;
		case R.id.bt_ok:
			goBack();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Filters on each edit; only onTextChanged acts, and it reads just s, which lets onClick call
	 * it directly with zero offsets.
	 */
	public class MyTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 影院列表还没加载（或没有网络）时没有可过滤的
			if (adapter == null) {
				return;
			}
			if(s != null){
				// For example, a query that no cinema name contains leaves zero districts, so the
				// full list is shown instead of an empty one.
				CernmaList cernmaList = search(s.toString());
				// No match: fall back to the full list
				if(cernmaList.results.size() == 0){
					cernmaList = cinemaList;
				}
				adapter.setData(cernmaList);
				adapter.notifyDataSetChanged();
			}else{
				adapter.setData(cinemaList);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	
	/**
	 * Builds a new CernmaList holding only the districts with at least one matching cinema, in
	 * their original order. Matching is a case-sensitive substring test against the trimmed query
	 * lowercased or uppercased. For example, "abc" matches names containing "abc" or "ABC" but not
	 * "Abc". Cinema objects are shared with cinemaList, which must already be loaded.
	 */
	private CernmaList search(String inputName){
		ArrayList<CernmaList.MyCinemaResult> resultListForSearch = new ArrayList<CernmaList.MyCinemaResult>();
		CernmaList listForSearch = new CernmaList();
		// Marks whether the current district has any match; reset after each district so one
		// district's match does not add the next.
		boolean isContains = false;
		for (int i = 0; i < cinemaList.results.size(); i++) {
			CinemaListForSearch = new ArrayList<CernmaList.Cinema>();
			for (int j = 0; j < cinemaList.results.get(i).cinema_list.size(); j++) {
				if(cinemaList.results.get(i).cinema_list.get(j).name.contains(inputName.trim().toLowerCase())
						|| cinemaList.results.get(i).cinema_list.get(j).name.contains(inputName.trim().toUpperCase())){
					isContains = true;
					CinemaListForSearch.add(cinemaList.results.get(i).cinema_list.get(j));
				}
				
			}
			if(isContains){
				// MyCinemaResult is an inner class of CernmaList, so an instance needs the
				// enclosing listForSearch.
				myResult = listForSearch.new MyCinemaResult();
				myResult.districtname = cinemaList.results.get(i).districtname;
				myResult.cinema_list = CinemaListForSearch;
				resultListForSearch.add(myResult);
			}
			myResult = null;
			CinemaListForSearch = null;
			isContains = false;
		}
		listForSearch.results = resultListForSearch;
		return listForSearch;
		
	}
	 
	 
}

/*
 * Compares ticket offers for one movie at one cinema on one day. The intent gives the movie id, a
 * date, a cinema list and an optional bar text. onCreate binds the views and starts the ad
 * request, then initData reads the extras and calls getCompareBean. That answer builds a sessions
 * fragment and a groupons fragment and picks the starting tab. The date popup re-runs the request
 * for today or one of the next two days and rebuilds the share URL, while state, compareBean and
 * its isCollected marks tie the tab buttons, the clear button and both fragments together.
 */
package com.tortero.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.tortero.R;
import com.tortero.adapter.ShowTimePopuAdapter;
import com.tortero.application.MainApplication;
import com.tortero.bean.ADBean;
import com.tortero.bean.ChannelBean;
import com.tortero.bean.ComparePrice;
import com.tortero.bean.GrouponBean;
import com.tortero.bean.NearTheaterList;
import com.tortero.custom.ResponseHandler;
import com.tortero.enums.EventName;
import com.tortero.fragment.ChoseOnlineFragment;
import com.tortero.fragment.GroupFragment;
import com.tortero.utils.EventUtils;
import com.tortero.utils.JsonUtils;
import com.tortero.utils.L;
import com.tortero.utils.PhoneUtils;
import com.tortero.utils.RequestManager;
import com.tortero.utils.RequstBuilder;
import com.tortero.utils.UIUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Back navigation returns result code 4 with blackContent only while blackIsShow is set; setIsShow
 * and setContent are the only writers of those two fields.
 */
public class CoparePriceActivity extends FragmentActivity implements View.OnClickListener{
	
	private FrameLayout fl_container;
	private Button bt_chose_online;
	private Button bt_group_purchase;
	private LinearLayout bt_title_back;
	private ImageView bt_title_share;
	private FragmentManager sfm;
	private ChoseOnlineFragment cof;
	private GroupFragment gf;
	private FragmentTransaction ft;
	private ComparePrice compareBean;
	private ImageView iv_be_group;
	private ImageView iv_be_onseat;
	private RelativeLayout rl_loading_progress;
	private int pressedColor;
	private int normalColor;
	private String URL;
	private int state;
	private String movieId;
	private String time;
	private RelativeLayout ic_compare_title;
	/**
	 * Only the first element is ever read, for its id and name, so the caller must pass at least
	 * one cinema.
	 */
	private ArrayList<NearTheaterList> listForCompare;
	private ImageView iv_make_gone;
	private LinearLayout ll_for_chose_black;
	private Context context;
	private Dialog dialog;
	private SharedPreferences sp;
	/**
	 * Holds exactly one id, the first cinema's. It is sent with each session request, put into the
	 * share URL and saved to preferences before leaving for OtherActivity.
	 */
	private ArrayList<String> cinemaId;
	private SharedPreferences.Editor edit;
	private LinearLayout ad_layout;
	private ImageView ad_pic;
	private TextView ad_text;
	private ADBean adBean;
	private TextView tv_from_net;//影院来源，团购没有播放时间，特殊处理
	private TextView tv_cinema_place;
	private TextView tv_chose_channel_price;
	private TextView tv_film_place;
	private TextView tv_type;
	/**
	 * When true, leaving the screen returns blackContent to the caller with result code 4.
	 */
	private boolean blackIsShow;
	private String blackContent;
	private String form_Content;
	private String cinemaName;
	private RelativeLayout rl_bijiatitle;
	private TextView tv_time;
	private TextView tv_cinema_name;
	private TextView tv_cinema_address;
	private TextView title;
	private String CurrentTime;
	private StringBuilder builder;
	private TextView data;
	private LinearLayout chose_time;
	/**
	 * Display strings for the date popup, kept index-aligned with getDate_list, which holds the
	 * matching yyyy-MM-dd strings used for requests and the share URL.
	 */
	private ArrayList<String> date_list;
	private ListView lv_chose_time;
	private ShowTimePopuAdapter adapter;
	private String nextDay;
	private ArrayList<String> getDate_list=new ArrayList<String>();
	private RelativeLayout rl_pop;
	/**
	 * Side-effect result of formatTime; it holds the last string that method returned.
	 */
	private String timeStr="";
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare_price);
		// initView must run first, because every later step reads the view fields it fills.
		initView();
		// The ad request is asynchronous and touches only the ad views, so its answer may arrive
		// before or after the comparison answer.
		getADData();
		initTitle();
		initData();
	}

	private void initData() {
		bt_chose_online.setOnClickListener(this);
		bt_group_purchase.setOnClickListener(this);
		iv_make_gone.setOnClickListener(this);
		chose_time.setOnClickListener(this);
		data.setOnClickListener(this);
		ad_text.setOnClickListener(this);
		ad_pic.setOnClickListener(this);
		// time is expected as yyyy-MM-dd; formatTime turns only that three-part form into the
		// month-day label.
		movieId=getIntent().getStringExtra("movieId");
		time=getIntent().getStringExtra("time");
		cinemaId=new ArrayList<String>();
		form_Content=getIntent().getStringExtra("content");
		listForCompare = (ArrayList<NearTheaterList>) getIntent().getSerializableExtra("comparelist");
		// A missing or empty comparelist extra makes this line throw.
		cinemaId.add(listForCompare.get(0).id);
		cinemaName=listForCompare.get(0).name;
		pressedColor = this.getResources().getColor(R.color.pressed);
		normalColor = this.getResources().getColor(R.color.normal);
		// gf exists before any answer, so the groupon tab has a fragment to place; each answer
		// replaces it with one that carries data.
		gf=new GroupFragment();
		sp=getSharedPreferences("config", MODE_PRIVATE);
		edit=sp.edit();
		initForChose();
		// The visible date button and the hidden tv_time both get the display form of the starting
		// day.
		data.setText(formatTime(time));
		tv_time.setVisibility(View.GONE);
		tv_time.setText(formatTime(time));
		// Without a network no request is sent, so nothing is placed in fl_container and
		// compareBean stays null.
		if(PhoneUtils.haveNetWork(context)){
			getCompareBean(movieId,cinemaId,time);
		}
		// The share link carries the day on screen; a picked day rebuilds it.
		URL="http://www.price-compare.example/tortero/index.html?movie="+movieId+"&cinema="+cinemaId.get(0)+"&date="+time;
	}

	private void initTitle() {
		bt_title_back.setVisibility(View.VISIBLE);
		bt_title_share.setVisibility(View.VISIBLE);
		rl_bijiatitle.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.GONE);
		bt_title_back.setOnClickListener(this);
		bt_title_share.setOnClickListener(this);
	}

	private void initView() {
		context = this;
		fl_container=(FrameLayout) findViewById(R.id.fl_container);
		bt_chose_online=(Button) findViewById(R.id.bt_chose_online);
		bt_group_purchase=(Button) findViewById(R.id.bt_group_purchase);
		bt_title_back=(LinearLayout) findViewById(R.id.bt_title_back);
		bt_title_share=(ImageView) findViewById(R.id.bt_title_share);
		iv_make_gone=(ImageView) findViewById(R.id.iv_make_gone);
		ll_for_chose_black=(LinearLayout) findViewById(R.id.ll_for_chose_black);
		tv_cinema_name=(TextView) findViewById(R.id.tv_cinema_name);
		tv_cinema_address=(TextView) findViewById(R.id.tv_cinema_address);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_title=(TextView) findViewById(R.id.iv_title_name);
		iv_be_group=(ImageView) findViewById(R.id.iv_be_group);
		iv_be_onseat=(ImageView) findViewById(R.id.iv_be_onseat);
		rl_loading_progress=(RelativeLayout) findViewById(R.id.rl_loading_progress);
		sfm=this.getSupportFragmentManager();
		
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		ad_text = (TextView) findViewById(R.id.ad_text);
		ad_pic = (ImageView) findViewById(R.id.ad_pic);
		
		tv_from_net = (TextView) findViewById(R.id.tv_from_net);
		tv_cinema_place = (TextView) findViewById(R.id.tv_cinema_place);
		tv_film_place = (TextView) findViewById(R.id.tv_film_place);
		tv_chose_channel_price = (TextView) findViewById(R.id.tv_chose_channel_price);
		tv_type = (TextView) findViewById(R.id.tv_type);
		rl_bijiatitle = (RelativeLayout) findViewById(R.id.rl_bijiatitle);
		title = (TextView) findViewById(R.id.title);
		data = (TextView) findViewById(R.id.data);
		chose_time = (LinearLayout) findViewById(R.id.chose_time);
		rl_pop = (RelativeLayout) findViewById(R.id.rl_pop);
		ic_compare_title = (RelativeLayout) findViewById(R.id.ic_compare_title);
	}

	//初始黑条影院显示数据
	public void initForChose() {
		// form_Content packs the bar's texts separated by "####". Four parts fill the source,
		// cinema place, channel price and type views and hide the film place view. Five parts also
		// fill and show the film place view.
		if(form_Content!=null)
		{
			String[] split = form_Content.split("####");
			if(split.length==4)
			{
				tv_from_net.setText(split[0]);
				tv_cinema_place.setText(split[1]);
				tv_chose_channel_price.setText(split[2]);
				tv_type.setText(split[3]);
				tv_film_place.setVisibility(View.GONE);
			}			
			else if(split.length==5)
			{
				tv_from_net.setText(split[0]);
				tv_cinema_place.setText(split[1]);
				tv_chose_channel_price.setText(split[2]);
				tv_type.setText(split[3]);
				tv_film_place.setText(split[4]);
				tv_film_place.setVisibility(View.VISIBLE);
			}
			// The bar is shown for any non-null content, even when the part count is neither 4 nor
			// 5 and the texts keep their layout values.
			ll_for_chose_black.setVisibility(View.VISIBLE);
		}
	}
	
	// 由传递过来的String时间返回“xx月xx日”
	private String formatTime(String str) {
		// A year-month-day string splits into three parts; the result is the month part, then 月,
		// then the day part, then 日. For instance, an input with month part 06 and day part 08
		// gives 06月08日.
		String[] split = str.split("-");
		if(split.length>2){
		builder = new StringBuilder();
		builder.append(split[1]).append("月").append(split[2]).append("日");
		timeStr=builder.toString();
		}else{
			// With fewer than three parts the method returns the activity's time field, not its
			// argument.
			timeStr=time;
		}
		return timeStr;
	}

	/**
	 * The answer is parsed into compareBean, then fresh fragments are built from it and one is
	 * committed into fl_container. A later call, such as one for another day, replaces both
	 * fragments and compareBean.
	 */
	public void getCompareBean(String movieId,ArrayList<String> cinemaId,String time) {
		RequestManager requestManager = RequestManager.getInstance();
		requestManager.requestForGet("http://www.price-compare.example/tortero_api/fs/filmsessionlist/",
				RequstBuilder.getFilmSessionList(movieId,cinemaId, time), new ResponseHandler() {

					@Override
					public void onSuccess(int code, String content) {
						compareBean = JsonUtils.jsonToBean(content, ComparePrice.class);
						// Every groupon and every channel of every session starts unmarked, so no
						// marks carry over from an earlier answer.
						for(int i=0;i<compareBean.groupon_list.size();i++)
						{
							compareBean.groupon_list.get(i).isCollected=false;
						}
						for(int i=0;i<compareBean.filmsession_list.size();i++)
						{
							for(int j=0;j<compareBean.filmsession_list.get(i).channel_list.size();j++)
							{
								compareBean.filmsession_list.get(i).channel_list.get(j).isCollected=false;
							}
						}
						// The header shows the cinema and movie from the answer rather than from
						// the intent extras.
						tv_cinema_name.setText(compareBean.cinema.name);
						tv_cinema_address.setText(compareBean.cinema.address);
						title.setText(compareBean.movie.title);
						Bundle bundle = new Bundle();
						bundle.putSerializable("filmsession", compareBean);
						// The day of this request, as the date button shows it.
						bundle.putString("time", formatTime(time));
						cof = new ChoseOnlineFragment();
						cof.setArguments(bundle);
						ft = sfm.beginTransaction();
						gf=new GroupFragment();
						Bundle bundle1=new Bundle();
						bundle1.putSerializable("groupon", compareBean);
						gf.setArguments(bundle1);
						// The starting tab prefers sessions, then groupons. With neither, the
						// online tab is shown anyway. state records the tab: 1 is online seats, 2
						// is groupons, 0 before any load. The answer may arrive after the user has
						// left (e.g. to share), so the commit must not need the state unsaved.
						if(compareBean.filmsession_list.size()>0){
							ft.replace(R.id.fl_container, cof);
							ft.commitAllowingStateLoss();
							state=1;
							iv_be_onseat.setVisibility(View.VISIBLE);
							iv_be_group.setVisibility(View.GONE);
							bt_chose_online.setTextColor(pressedColor);
							bt_group_purchase.setTextColor(normalColor);
						}else{
							if (compareBean.groupon_list.size()>0) {
								ft.replace(R.id.fl_container, gf);
								ft.commitAllowingStateLoss();
								state=2;
								iv_be_onseat.setVisibility(View.GONE);
								iv_be_group.setVisibility(View.VISIBLE);
								bt_chose_online.setTextColor(normalColor);
								bt_group_purchase.setTextColor(pressedColor);
							}else{
								ft.replace(R.id.fl_container, cof);
								ft.commitAllowingStateLoss();
								state=1;
								iv_be_onseat.setVisibility(View.VISIBLE);
								iv_be_group.setVisibility(View.GONE);
								bt_chose_online.setTextColor(pressedColor);
								bt_group_purchase.setTextColor(normalColor);
							}
						}
						
						// The loading overlay is hidden only after a fragment has been committed.
						rl_loading_progress.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(int code, String errorContent, Throwable error) {
						// On failure the previous fragment and compareBean, if any, stay in place.
						rl_loading_progress.setVisibility(View.GONE);
						UIUtils.showToast(CoparePriceActivity.this, "网络似乎有问题");
					}
				});
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Releases the sharing SDK when the screen is destroyed.
		ShareSDK.stopSDK(this);
	}
	
	public void onResume() {
		super.onResume();
		// onResume and onPause must stay paired for the analytics session to be counted.
		MobclickAgent.onResume(this);       //友盟统计
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_back:	
			// onBackPressed sets the same result again, so the title button and the hardware back
			// key return the same data.
			Intent intent=new Intent(this, MainActivity.class);
			if(blackIsShow)
			{
				intent.putExtra("compare", blackContent);
				setResult(4, intent);
			}
			onBackPressed();
			break;
		case R.id.bt_title_share:
			// The share screen gets the URL for the day currently chosen.
			Intent intent_share=new Intent(this, ShareActivity.class);
			intent_share.putExtra("URL", URL);
			EventUtils.setEvent(EventName.LABEL_ID_PAGE2, EventName.EVent_ID6);
			startActivity(intent_share);
			break;
		case R.id.bt_chose_online:
			// The state check avoids replacing the fragment that is already showing. The adapter
			// refresh picks up isCollected changes made while the other tab was visible. Before the
			// first answer there is no sessions fragment to show.
			if(state!=1&&cof!=null){
				ft = sfm.beginTransaction();
				ft.replace(R.id.fl_container, cof);
				ft.commit();
				if(cof!=null&&cof.adapter!=null)
				{
					cof.adapter.notifyDataSetChanged();
				}
				state=1;
				iv_be_onseat.setVisibility(View.VISIBLE);
				iv_be_group.setVisibility(View.GONE);
				bt_chose_online.setTextColor(pressedColor);
				bt_group_purchase.setTextColor(normalColor);
			}
			break;
		case R.id.bt_group_purchase:
			// This case has no null check on gf because initData always creates gf before any
			// click can happen.
			if(state!=2){
				ft = sfm.beginTransaction();
				ft.replace(R.id.fl_container, gf);
				ft.commit();
				if(gf!=null&&gf.adapter!=null)
				{
					gf.adapter.notifyDataSetChanged();
				}
				state=2;
				iv_be_onseat.setVisibility(View.GONE);
				iv_be_group.setVisibility(View.VISIBLE);
				bt_chose_online.setTextColor(normalColor);
				bt_group_purchase.setTextColor(pressedColor);
			}
			break;
		case R.id.iv_make_gone:
			// Closing the bar also clears every isCollected mark and refreshes whichever fragment
			// adapters exist, so neither tab keeps showing a mark.
			ll_for_chose_black.setVisibility(View.GONE);
			blackIsShow=false;
			// Before the first answer there are no marks to clear.
			if(compareBean==null){
				break;
			}
			for(int i=0;i<compareBean.groupon_list.size();i++)
			{
				compareBean.groupon_list.get(i).isCollected=false;
			}
			for(int i=0;i<compareBean.filmsession_list.size();i++)
			{
				for(int j=0;j<compareBean.filmsession_list.get(i).channel_list.size();j++)
				{
					compareBean.filmsession_list.get(i).channel_list.get(j).isCollected=false;
				}
			}
			if(cof!=null&&cof.adapter!=null)
			{
				cof.adapter.notifyDataSetChanged();
			}
			if(gf!=null&&gf.adapter!=null)
			{
				gf.adapter.notifyDataSetChanged();
			}
			break;
		case R.id.ad_text:
		case R.id.ad_pic:
			// adBean is set only by a successful ad answer, and the ad views are made visible only
			// after that, so a click here follows a successful ad answer.
			Intent intentTo=new Intent(this, OtherActivity.class);
			intentTo.putExtra("AD_URL", adBean.getGo_url());
			startActivity(intentTo);
			break;
		case R.id.data:
			// The popup is anchored under chose_time, not under the view passed in.
			showPopupWindow(data);
			break;
		default:
			break;
	}
}
	
	private void showPopupWindow(View view) {
		View popuview=View.inflate(context, R.layout.datapopuwindow, null);
		// The focusable flag, together with the background drawable set below, lets a touch
		// outside the popup or the back key close it.
		final PopupWindow pop=new PopupWindow(popuview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		
		lv_chose_time = (ListView) popuview.findViewById(R.id.lv_chose_time);
		// This must run before the adapter is built and before any click, because both date lists
		// are indexed by the clicked position.
		initDateList();
		lv_chose_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes both lists: date_list supplies the label and getDate_list the
				// yyyy-MM-dd string for the request and the URL.
				data.setText(date_list.get(position));
				
				// Position 0 is today and 1 is tomorrow; any other position, here only 2, reports
				// the third event.
				if (position==0) {
					EventUtils.setEvent(EventName.LABEL_ID_PAGE2, EventName.EVent_ID1);
				}else if (position==1) {
					EventUtils.setEvent(EventName.LABEL_ID_PAGE2, EventName.EVent_ID2);
				}else{
					EventUtils.setEvent(EventName.LABEL_ID_PAGE2, EventName.EVent_ID3);
				}
				
				if(PhoneUtils.haveNetWork(context))
				{
					// Without a network, the label and URL still change to the new day, but the
					// shown offers stay those of the earlier day.
					getCompareBean(movieId,cinemaId,getDate_list.get(position));
				}
				tv_time.setText(date_list.get(position));
				URL="http://www.price-compare.example/tortero/index.html?movie="+movieId+"&cinema="+cinemaId.get(0)+"&date="+getDate_list.get(position);
				pop.dismiss();
			}
		});
		adapter = new ShowTimePopuAdapter(date_list, context);
		lv_chose_time.setAdapter(adapter);
		pop.setTouchable(true);
		// Returning false lets every touch reach the popup's normal handling.
		pop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.cinema_checked_bg));
		pop.showAsDropDown(chose_time, 0, 0);
	}
	
	// 生成从今天起三天的日期列表
	public void initDateList() {
		// Builds three days starting today. date_list is replaced on each call, while getDate_list
		// is cleared and refilled in place.
		date_list=new ArrayList<String>();
		getDate_list.clear();
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
		Date currentTime = new Date();
		Long timeL = null;
		CurrentTime=formatter.format(currentTime);
		getDate_list.add(CurrentTime);
		date_list.add(formatTime(CurrentTime));
		try {
			// Parsing the formatted day back gives midnight of today in the default time zone, so
			// each step below lands on a later midnight.
			Date parse = formatter.parse(CurrentTime);
			timeL = parse.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		for (int i = 1; i < 3; i++) {
			// One day is 24 × 60 × 60 × 1000 = 86,400,000 ms. The loop runs for i = 1 and 2,
			// adding tomorrow and the day after to today's entry.
			timeL = timeL + 24 * 60 * 60 * 1000;
			Date date = new Date(timeL);
			nextDay = formatter.format(date);
			getDate_list.add(nextDay);
			date_list.add(formatTime(nextDay));
		}
	}
	
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		if(blackIsShow){
			Intent intent=new Intent(this, MainActivity.class);
			intent.putExtra("compare", blackContent);
			setResult(4, intent);
		}
		super.onBackPressed();
	}

	// 团购
	public void showDialogGroupOn(final ArrayList<GrouponBean> list, final int position) {
		// Opens a groupon's page in OtherActivity, asking first through a confirmation dialog
		// while MainApplication.isShowDialog is true. Either path first saves the cinema name and
		// id in the "config" preferences.
		dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.go_to_other_dialog_view);
		Button go_to_other = (Button) dialog.findViewById(R.id.go_to_other);
		go_to_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("goneCinemaName", cinemaName);
				edit.putString("goneCinemaId",cinemaId.get(0));
				edit.commit();
				Intent intent = new Intent(context, OtherActivity.class);
				intent.putExtra("groupon_list", list.get(position));
				context.startActivity(intent);
				// Each confirmed tap raises the shared counter. Once it reaches 3 the flag turns
				// false, and later taps skip the dialog and open the page directly.
				MainApplication.showCount++;
				if(MainApplication.showCount<3){
					MainApplication.isShowDialog=true;
				}else{
					MainApplication.isShowDialog=false;
				}
				dialog.dismiss();
			}
		});
		// With the flag off, the same save and start happen at once without raising the counter.
		if(MainApplication.isShowDialog){
			dialog.show();
		}else{
			edit.putString("goneCinemaName", cinemaName);
			edit.putString("goneCinemaId",cinemaId.get(0));
			edit.commit();
			Intent intent = new Intent(context, OtherActivity.class);
			intent.putExtra("groupon_list", list.get(position));
			context.startActivity(intent);
		}
	}

	// 选座
	public void showDialogSeat(final ChannelBean channel) {
		// Same flow as showDialogGroupOn, but it passes one channel under the "compare_list" extra
		// instead of a groupon.
		dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.go_to_other_dialog_view);
		Button go_to_other = (Button) dialog.findViewById(R.id.go_to_other);
		go_to_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.putString("goneCinemaName", cinemaName);
				edit.putString("goneCinemaId",cinemaId.get(0));
				edit.commit();
				Intent intent = new Intent(context, OtherActivity.class);
				intent.putExtra("compare_list", channel);
				context.startActivity(intent);
				MainApplication.showCount++;
				if(MainApplication.showCount<3){
					MainApplication.isShowDialog=true;
				}else{
					MainApplication.isShowDialog=false;
				}
				dialog.dismiss();
			}
		});
		if(MainApplication.isShowDialog){
			dialog.show();
		}else{
			edit.putString("goneCinemaName", cinemaName);
			edit.putString("goneCinemaId",cinemaId.get(0));
			edit.commit();
			Intent intent = new Intent(context, OtherActivity.class);
			intent.putExtra("compare_list", channel);
			context.startActivity(intent);
		}
	}
	
	public void setIsShow(boolean isShow)
	{
		// Together with setContent, decides whether leaving the screen returns result code 4.
		blackIsShow=isShow;
	}
	
	public void setContent(String content)
	{
		// Stored as given and returned to the caller under the "compare" extra.
		blackContent=content;
	}

	/**
	 * Fills the ad strip from the partner-ad answer. A failure hides the strip; an answer missing
	 * any of title, link or image leaves the strip as laid out.
	 */
	private void getADData() {
		RequestManager requestManager = RequestManager.getInstance();
		requestManager.requestForGet("http://www.price-compare.example/tortero_api/fs/adv_partner/", RequstBuilder.getADS(this), new ResponseHandler() {
			@Override
			public void onSuccess(int code, String content) {
				Gson gson=new Gson();
				adBean = gson.fromJson(content, ADBean.class);
				String title=adBean.getTitle();
				String ad_url=adBean.getGo_url();
				String imageUrl=adBean.getImgurl();
				// All three of title, link and image must be non-empty before the strip is shown.
				if(!TextUtils.isEmpty(title) 
						&& !TextUtils.isEmpty(ad_url) 
						&& !TextUtils.isEmpty(imageUrl)){
					ad_layout.setVisibility(View.VISIBLE);
					//广告
					if(PhoneUtils.haveNetWork(context)){
						// Screens taller than 480 show the ad image; shorter ones show the title
						// as underlined text instead.
						if(MainApplication.screenHeight>480){
							ad_pic.setVisibility(View.VISIBLE);
							ad_text.setVisibility(View.GONE);
							DisplayImageOptions options = MainApplication.getOptions();
							ImageLoader.getInstance().displayImage(imageUrl, ad_pic, options);
						}else{
							ad_pic.setVisibility(View.GONE);
							ad_text.setVisibility(View.VISIBLE);
							ad_text.setText(Html.fromHtml("<u>"+title+"</u>"));
						}
					}else{
						// If the network is gone by the time the answer arrives, the strip is
						// hidden again.
						ad_layout.setVisibility(View.GONE);
					}
					L.i("广告数据是： title:"+title+",ad_url:"+ad_url+",imageUrl:"+imageUrl);
				}
			}
			@Override
			public void onFailure(int code, String errorContent, Throwable error) {
				ad_layout.setVisibility(View.GONE);
			}
		});
	}
}

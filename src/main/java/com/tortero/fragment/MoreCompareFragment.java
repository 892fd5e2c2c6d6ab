/*
 * Shows one cinema's sessions as an expandable list on the multi-cinema comparison screen and
 * keeps the hosting ManyCompareActivity told which show hour is at the top of the list. onCreate
 * reads the channel map, cinema info and session list from the arguments and passes this fragment
 * to the activity through setData. onActivityCreated finds the views, fills the header and binds
 * ManyCompareChoseAdapter. getCurrentTime turns the first visible row into its session's hour, and
 * that value goes to setSelectTime on resume, on pause and whenever scrolling stops. The host must
 * be ManyCompareActivity, since each call to it casts getActivity().
 */
package com.tortero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.activity.ManyCompareActivity;
import com.tortero.adapter.ManyCompareChoseAdapter;
import com.tortero.bean.ChannelBean;
import com.tortero.bean.PriceResultBean;
import com.tortero.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreCompareFragment extends Fragment implements View.OnClickListener, ManyCompareActivity.OnRefreshListener{
	
	private PriceResultBean.CinemaInfo cinemaInfo; // 影院信息
	private ArrayList<PriceResultBean.Filmsession> list; // 场次列表
	private HashMap<String, ChannelBean> channelMap; // 渠道列表
	private TextView tv_min_price; 
	private TextView tv_cinema_name;
	private TextView tv_moview_left_count;
	private View view;
	private ManyCompareChoseAdapter adapter;
	public ExpandableListView elv_more_compare_choose;
	private int sign = -1; // 记录当前展开的分组，-1表示没有
	private HashMap<String,String> map;
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			channelMap = (HashMap<String, ChannelBean>) bundle.getSerializable("channelmap");
			cinemaInfo = (PriceResultBean.CinemaInfo) bundle.getSerializable("manygroupinfo");
			list = (ArrayList<PriceResultBean.Filmsession>) bundle.getSerializable("manygrouplist");
		}
		((ManyCompareActivity)getActivity()).setData(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.many_compare_chose, container,false);
		view.findViewById(R.id.button).setOnClickListener(this);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView uses getView(), which is the view returned by onCreateView, so it can only run
		// from this point on.
		initView();
		// Header values are shown exactly as the strings stored in cinemaInfo, with no formatting.
		tv_min_price.setText(cinemaInfo.price_min);
		tv_cinema_name.setText(cinemaInfo.name);
		tv_moview_left_count.setText(cinemaInfo.left_count);
		// The adapter is created here, before onResume, so getCurrentTime finds it non-null once
		// the fragment is resumed.
		adapter = new ManyCompareChoseAdapter(getActivity(),list,channelMap);
		elv_more_compare_choose.setAdapter(adapter);
		L.i("此页面的expandList是" + elv_more_compare_choose);
		super.onActivityCreated(savedInstanceState);
	}


	private void initView() {
		tv_min_price = (TextView) this.getView().findViewById(R.id.tv_min_price);
		tv_cinema_name = (TextView) this.getView().findViewById(
				R.id.tv_cinema_name);
		tv_moview_left_count = (TextView) this.getView().findViewById(
				R.id.tv_moview_left_count);
		elv_more_compare_choose = (ExpandableListView) this.getView().findViewById(R.id.elv_more_compare_choose);
		// 展开的分组只由sign记录，换页重建时不沿用旧页面保存的展开状态
		elv_more_compare_choose.setSaveEnabled(false);
		// Clicks keep at most one group open, tracked in sign, with the same three cases as
		// ChoseOnlineFragment. Returning true stops the list's own toggle from running.
		elv_more_compare_choose.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				if (sign == -1) {
					elv_more_compare_choose.expandGroup(groupPosition);
					elv_more_compare_choose.setSelectedGroup(groupPosition);
					sign = groupPosition;
				} else if (sign == groupPosition) {
					elv_more_compare_choose.collapseGroup(sign);
					sign = -1;
				} else {
					elv_more_compare_choose.collapseGroup(sign);
					elv_more_compare_choose.expandGroup(groupPosition);
					elv_more_compare_choose.setSelectedGroup(groupPosition);
					sign = groupPosition;
				}
				return true;
			}
		});
		map = new HashMap<String,String>();
		elv_more_compare_choose.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state triggers an update, so the hour is computed once after each
				// drag or fling, not on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					String currentTime = getCurrentTime();
					L.i("停止滚动获取的数据：" + currentTime);
					((ManyCompareActivity)getActivity()).setSelectTime(currentTime);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	
			}
			
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Sends the top hour as soon as the page shows, because no scroll event has happened yet.
		String currentTime = getCurrentTime();
		L.i("进入Fragment里面获取的数据：" + currentTime);
		((ManyCompareActivity)getActivity()).setSelectTime(currentTime);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/**
	 * 取第一个可见场次的放映时间的小时部分
	 */
	private String getCurrentTime() {
		// Stays null when there is no adapter or the group at that index is null.
		String currentTime = null;
		// 获取ListView的Top：展开的渠道也占行，所以把列表位置换成场次（分组）的位置
		int index = ExpandableListView.getPackedPositionGroup(
				elv_more_compare_choose.getExpandableListPosition(elv_more_compare_choose.getFirstVisiblePosition()));
		// Example: if group 0 is expanded with 3 channel rows, flat rows 0 to 3 belong to group 0
		// and row 4 is group 1, so a first visible row of 4 gives index 1.
		if (adapter != null) {
			PriceResultBean.Session session = (PriceResultBean.Session) adapter.getGroup(index);
			if (session != null) {
				currentTime = session.showtime;
				// Example: showtime "19:30" gives "19". The showtime must contain a colon, because
				// indexOf returns -1 otherwise and substring then throws.
				int i = currentTime.indexOf(":"); // 取到第一个冒号的位置
				currentTime = currentTime.substring(0, i);
				L.i("选择当前的时间是：" + session.showtime + ", 处理后的时间是：" + currentTime);
			}
		}
		return currentTime;
	}

	
	@Override
	public void refreshData(String selectTime) {
		L.i("refreshData");		
	}
	
	@Override
	public void onPause() {
		// Hands the current top hour to the activity again as the page is left.
		super.onPause();
		((ManyCompareActivity)getActivity()).setSelectTime(getCurrentTime());
	}

}

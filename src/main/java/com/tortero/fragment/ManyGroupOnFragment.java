/*
 * Shows one cinema's group-buy deals on the multi-cinema comparison screen. The arguments supply
 * the cinema info, the deal list and a channel map. onActivityCreated fills the header with the
 * cinema name, deal count and lowest price, then binds the list to ManyGroupOnAdapter. Tapping a
 * deal records an analytics event and hands the list and position to the hosting
 * ManyCompareActivity, which must be the host because of the cast.
 */
package com.tortero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.activity.ManyCompareActivity;
import com.tortero.adapter.ManyGroupOnAdapter;
import com.tortero.bean.ChannelBean;
import com.tortero.bean.GrouponBean;
import com.tortero.bean.PriceResultBean;
import com.tortero.enums.EventName;
import com.tortero.utils.EventUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @Package:com.tortero.fragment
 * @Description: 多影院界面的团购信息
 */
public class ManyGroupOnFragment extends Fragment {

	private PriceResultBean.CinemaInfo cinema_info; // 影院信息
	private ArrayList<GrouponBean> grouponList; // 影院下方的团购信息
	private HashMap<String, ChannelBean> channelMap; // 渠道列表
	private TextView tv_min_price;
	private TextView tv_cinema_name;
	private TextView tv_moview_left_count;
	private View view;
	private String minPrice;
	private ManyGroupOnAdapter adapter;
	private ListView listview;
	private Float min;
	private Float cur;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			cinema_info = (PriceResultBean.CinemaInfo) bundle.getSerializable("manygroupinfo");
			grouponList = (ArrayList<GrouponBean>) bundle.getSerializable("manygrouplist");
			channelMap = (HashMap<String, ChannelBean>) bundle.getSerializable("channelmap");
		}
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.many_compare_group, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		tv_min_price = (TextView) view.findViewById(R.id.tv_min_price);
		tv_cinema_name = (TextView) view.findViewById(R.id.tv_cinema_name);
		tv_moview_left_count = (TextView) view
				.findViewById(R.id.tv_moview_left_count);
	// With no deals, the minimum-price text is left as the layout sets it.
	if(grouponList.size()>0){

		minPrice = grouponList.get(0).price;
		// Each price string goes through Float.parseFloat, so a non-numeric price throws
		// NumberFormatException. Example: prices "30", "25.5" and "40" give min 25.5 and the text
		// "25.5起".
		min = Float.parseFloat(minPrice);
		for (int i = 0; i < grouponList.size(); i++) {
			cur = Float.parseFloat(grouponList.get(i).price);
			min = min < cur ? min : cur;
		}
		tv_min_price.setText(min + "起");
	}
		tv_cinema_name.setText(cinema_info.name);
		// Example: 3 deals give "3条团购信息".
		tv_moview_left_count.setText(grouponList.size() +"条" + "团购信息");
		adapter = new ManyGroupOnAdapter(getActivity(), grouponList,
				channelMap);

		if (grouponList.size() != 0) {
			listview = (ListView) view.findViewById(R.id.ll_mroe_compare_group);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
							// Tags the event with the page-3 label and event 5 before the host
							// shows the deal dialog for the tapped position.
							EventUtils.setEvent(EventName.LABEL_ID_PAGE3, EventName.EVent_ID5);
						((ManyCompareActivity)getActivity()).showDialogGroupOn(grouponList,position);
				}
				
			});
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the same page name as GroupFragment, so analytics count both fragments as one
		// page.
		MobclickAgent.onPageStart("GroupFragment");
	}
	
	@Override
	public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("GroupFragment"); 
	}
}

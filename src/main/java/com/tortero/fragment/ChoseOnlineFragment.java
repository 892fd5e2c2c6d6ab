/*
 * Shows the online seat sessions from its arguments as an expandable list in which clicks keep at
 * most one group open. onCreate reads the ComparePrice under "filmsession" and the "time" string
 * and builds the adapter. onCreateView picks an empty-state layout when filmsession_list is empty,
 * and onActivityCreated wires the list only in the non-empty case. onResume and onPause bracket
 * the page for MobclickAgent.
 */
package com.tortero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.tortero.R;
import com.tortero.adapter.ChoseSeatAdapter;
import com.tortero.bean.ComparePrice;
import com.umeng.analytics.MobclickAgent;

public class ChoseOnlineFragment extends Fragment{
	private ExpandableListView lv_chose_online;
	private ComparePrice list;
	private View view;
	public ChoseSeatAdapter adapter;
	/**
	 * Position of the open group, or -1 when none is open.
	 */
	private int sign = -1;
	private String time;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		if(bundle != null){
			list = (ComparePrice) bundle.getSerializable("filmsession");
			time = bundle.getString("time");
		}

		adapter = new ChoseSeatAdapter(getActivity(),list,time);	
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This check and the one in onActivityCreated must agree, because lv_chose_online is only
		// looked up when the non-empty layout was inflated.
		if(list.filmsession_list.size() == 0){
			view = inflater.inflate(R.layout.chose_seat_online_noseat, container,false);
		}else{
			view = inflater.inflate(R.layout.chose_seat_online, container,false);
		}
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if(list.filmsession_list.size() != 0){
			lv_chose_online = (ExpandableListView) view.findViewById(R.id.lv_chose_online);
			lv_chose_online.setAdapter(adapter);
			lv_chose_online.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
						long id) {
					// Example: click group 2 with none open, so 2 expands and sign becomes 2;
					// click 5, so 2 collapses, 5 expands and sign becomes 5; click 5 again, so it
					// collapses and sign becomes -1.
					if (sign == -1) {
						lv_chose_online.expandGroup(groupPosition);
						lv_chose_online.setSelectedGroup(groupPosition);
						sign = groupPosition;
					} else if (sign == groupPosition) {
						lv_chose_online.collapseGroup(sign);
						sign = -1;
					} else {
						lv_chose_online.collapseGroup(sign);
						lv_chose_online.expandGroup(groupPosition);
						lv_chose_online.setSelectedGroup(groupPosition);
						sign = groupPosition;
					}
					// Returning true marks the click as handled, so ExpandableListView's own
					// expand/collapse toggle does not also run.
					return true;
				}
			});
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChoseOnlineFragment");
	}
	
	@Override
	public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("ChoseOnlineFragment");
	}

	
}

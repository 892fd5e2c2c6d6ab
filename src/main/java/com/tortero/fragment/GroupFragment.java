/*
 * Lists the group-buy deals from the ComparePrice under the "groupon" argument. The adapter is
 * built in onCreate, onCreateView inflates an empty-state layout when groupon_list is empty, and
 * onActivityCreated binds the ListView only when the list has items. onResume and onPause bracket
 * the page for MobclickAgent.
 */
package com.tortero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortero.R;
import com.tortero.adapter.GroupOnAdapter;
import com.tortero.bean.ComparePrice;
import com.umeng.analytics.MobclickAgent;

public class GroupFragment extends Fragment{
	private ListView lv_chose_online;
	private ComparePrice list;
	private View view;
	public GroupOnAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		if(bundle != null){
			list = (ComparePrice) bundle.getSerializable("groupon");
		}

		adapter = new GroupOnAdapter(getActivity(),list);
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(list.groupon_list.size() == 0){
			view = inflater.inflate(R.layout.group_online_noseat, container,false);
		}else{
			view = inflater.inflate(R.layout.group_seat_online, container,false);
		}
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must match the check in onCreateView, since lv_group_online is only looked up when the
		// list layout was inflated.
		if(list.groupon_list.size() != 0){
			lv_chose_online = (ListView) view.findViewById(R.id.lv_group_online);
			lv_chose_online.setAdapter(adapter);
		}
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GroupFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupFragment"); 
	}
	
}

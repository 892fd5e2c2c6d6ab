/*
 * Shows cinemas grouped by district: each outer row has a district name and a nested ListView fed
 * by a fresh CinemaAdapter for that district's cinemas. Tapping a cinema adds it to the caller's
 * collectList, up to a limit of three and never twice. The tap then refreshes collAdapter with
 * collectList and shows tv_most. Toasts cast context to CinemaListActivity, so the adapter must be
 * created from that activity.
 */
package com.tortero.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.activity.CinemaListActivity;
import com.tortero.bean.CernmaList;
import com.tortero.utils.ListViewUtils;
import com.tortero.utils.UIUtils;

import java.util.ArrayList;

/**
 * 影院列表Adapter
 */
public class TheaterListAdapter extends BaseAdapter {
	private Context context;
	private CernmaList list;
	/**
	 * Holds only the inner adapter of the row bound most recently; each row's ListView keeps its
	 * own adapter.
	 */
	private CinemaAdapter cinemaAdapter;
	private ListView listView;
	private ArrayList<CernmaList.Cinema> collectList;
	TextView tv_most;
	private CollectAdapter collAdapter;
	/**
	 * collectList and collAdapter belong to the caller. Taps here add to collectList, refresh
	 * collAdapter and show tv_most.
	 */
	public TheaterListAdapter(CernmaList list, Context context,ListView listView,CollectAdapter collAdapter,ArrayList<CernmaList.Cinema> collectList,TextView tv_most) {
		this.list = list;
		this.context = context;
		this.listView = listView;
		this.collectList = collectList;
		this.collAdapter = collAdapter;
		this.tv_most = tv_most;
	}

	public void setData(CernmaList list){
		this.list = list;
	}
	
	@Override
	public int getCount() {

		// list and list.results must be non-null before the list first asks for a count.
		return list.results.size();
	}

	@Override
	public Object getItem(int position) {
		return list.results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CinemaViewHolder holder;
		View view = convertView;
		if(view==null){
			holder = new CinemaViewHolder();
			view = View.inflate(context, R.layout.cinema_list_item, null);
			holder.tv_cinema_city = (TextView) view.findViewById(R.id.tv_cinema_city);
			holder.lv_cinema_list = (ListView) view.findViewById(R.id.lv_cinema_list);
			view.setTag(holder);
		}else{
			holder = (CinemaViewHolder) view.getTag();
		}
		holder.tv_cinema_city.setText(list.results.get(position).districtname.name);
		// A new inner adapter is created on every bind, so a recycled row shows the cinemas of its
		// new district.
		cinemaAdapter = new CinemaAdapter(list.results.get(position).cinema_list);
		holder.lv_cinema_list.setAdapter(cinemaAdapter);
		// This runs after setAdapter so that it works on the new district's rows.
		ListViewUtils.setListViewHeightBasedOnChildren(holder.lv_cinema_list);
		holder.lv_cinema_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positions,
					long id) {
				// position is the outer district row and positions is the cinema inside it. With
				// two cinemas collected a tap adds a third; any later tap goes to the else branch
				// and shows "最多添加三家".
				if(collectList.size()<3){
					// contains compares with Cinema.equals, so a duplicate is detected only if
					// equals matches the same cinema.
					if(collectList.contains(list.results.get(position).cinema_list.get(positions))){
						UIUtils.showToast((CinemaListActivity)context, "该影院已经添加");
					}else{
						collectList.add(list.results.get(position).cinema_list.get(positions));
						collAdapter.setData(collectList);
						collAdapter.notifyDataSetChanged();
						
					}
					// collectList is non-empty at this point in both cases, so tv_most becomes
					// visible after any tap that stays under the limit.
					if(collectList.size()!=0){
						tv_most.setVisibility(View.VISIBLE);
					}
				}else{
					tv_most.setVisibility(View.VISIBLE);
					UIUtils.showToast((CinemaListActivity)context, "最多添加三家");
				}
				
			}
		});
		return view;
	}
	
	//ViewHolder
	public class CinemaViewHolder{
		TextView tv_cinema_city;
		ListView lv_cinema_list;
	}
	
	/**
	 * 在影院列表显示所有的影院信息的adapter
	 */
	private class CinemaAdapter extends BaseAdapter{
		private ArrayList<CernmaList.Cinema> cinemaList;		
		private CinemaAdapter(ArrayList<CernmaList.Cinema> list){
			this.cinemaList = list;
		}
		@Override
		public int getCount() {
			return cinemaList.size();
		}

		@Override
		public Object getItem(int position) {
			return cinemaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TextViewHolder textHolder;
			if(view == null){
				textHolder = new TextViewHolder();
				view = View.inflate(context, R.layout.lv_cinema_list_item, null);
				textHolder.tv_cinema_name = (TextView) view.findViewById(R.id.tv_cinema_name);
				textHolder.tv_cinema_address = (TextView) view.findViewById(R.id.tv_cinema_address);
				textHolder.iv_seat = (ImageView) view.findViewById(R.id.iv_seat);
				textHolder.iv_voucher = (ImageView) view.findViewById(R.id.iv_voucher);
				view.setTag(textHolder);
			}else{
				textHolder =(TextViewHolder) view.getTag();
			}
			textHolder.tv_cinema_name.setText(cinemaList.get(position).name);
			textHolder.tv_cinema_address.setText(cinemaList.get(position).address);
			// Both icons are set in each state because recycled rows keep the previous cinema's
			// visibility; has_session drives the seat icon and has_groupon the voucher icon.
			if(cinemaList.get(position).has_session){
				textHolder.iv_seat.setVisibility(View.VISIBLE);
			}else{
				textHolder.iv_seat.setVisibility(View.GONE);
			}

			if(cinemaList.get(position).has_groupon){
				textHolder.iv_voucher.setVisibility(View.VISIBLE);
			}else{
				textHolder.iv_voucher.setVisibility(View.GONE);
			}

			return view;
		}
		
	}
	
	class TextViewHolder{
		TextView tv_cinema_name;
		TextView tv_cinema_address;
		ImageView iv_seat;
		ImageView iv_voucher;
	}
}

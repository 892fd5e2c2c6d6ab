/*
 * Adapter for CinemaListActivity's cinemas grouped by district. Each outer row shows a district
 * name above an inner ListView of that district's cinemas. Picking a cinema returns it to the
 * caller with result code 2 and the Cinema as the "cinema" extra, then finishes the activity. Each
 * inner list's height is adjusted through ListViewUtils after its adapter is attached.
 */
package com.tortero.bean;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.activity.CinemaListActivity;
import com.tortero.activity.MainActivity;
import com.tortero.utils.ListViewUtils;

import java.util.ArrayList;

public class TheaterListAdapter extends BaseAdapter{

	private CernmaList list;
	private Context context;
	/**
	 * Holds only the adapter built by the latest getView call; each row keeps its own adapter
	 * through its ListView.
	 */
	private CinemaAdapter cinemaAdapter;
	/**
	 * The context must be a CinemaListActivity, because item clicks cast it to one. list.results
	 * must be non-null for getCount.
	 */
	public TheaterListAdapter(CernmaList list,Context context){
		this.list=list;
		this.context=context;
	}
	@Override
	public int getCount() {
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
		if(convertView==null){
			holder = new CinemaViewHolder();
			convertView=View.inflate(context, R.layout.cinema_list_item, null);
			holder.tv_cinema_city = (TextView)convertView.findViewById(R.id.tv_cinema_city);
			holder.lv_cinema_list = (ListView)convertView.findViewById(R.id.lv_cinema_list);
			convertView.setTag(holder);
		}else{
			holder=(CinemaViewHolder)convertView.getTag();
		}
		holder.tv_cinema_city.setText(list.results.get(position).districtname.name);
		// A fresh inner adapter is built on every bind, so a recycled row never keeps the previous
		// district's cinemas.
		cinemaAdapter = new CinemaAdapter(list.results.get(position).cinema_list);
		holder.lv_cinema_list.setAdapter(cinemaAdapter);
		// Comes after setAdapter, so the inner list already holds this district's rows when its
		// height is adjusted.
		ListViewUtils.setListViewHeightBasedOnChildren(holder.lv_cinema_list);
		holder.lv_cinema_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positions, long id) {
				// position picks the district and positions picks the cinema inside it; for
				// example, position 1 with positions 0 returns the second district's first cinema.
				// The Intent launches nothing; it only carries the extra back through setResult.
				Intent intent = new Intent(context,MainActivity.class);
				intent.putExtra("cinema", list.results.get(position).cinema_list.get(positions));
				((CinemaListActivity)context).setResult(2, intent);
				((CinemaListActivity)context).finish();
			}
		});
		return convertView;
	}
	class TextViewHolder{
		TextView tv_cinema_name;
	}
	/**
	 * A non-static inner class, so it can use the outer adapter's context to inflate its rows.
	 */
	private class CinemaAdapter extends BaseAdapter{
		private ArrayList<CernmaList.Cinema> cinemaList;
		private CinemaAdapter(ArrayList<CernmaList.Cinema> cinemaList){
			this.cinemaList = cinemaList;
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
			TextViewHolder textHolder;
			if(convertView==null){
				textHolder = new TextViewHolder();
				convertView = View.inflate(context, R.layout.lv_cinema_list_item, null);
				textHolder.tv_cinema_name = (TextView)convertView.findViewById(R.id.tv_cinema_name);
				convertView.setTag(textHolder);
			}else{
				textHolder = (TextViewHolder)convertView.getTag();
			}
			textHolder.tv_cinema_name.setText(cinemaList.get(position).name);
			return convertView;
		}
		
	}
	/**
	 * Caches a district row's name view and its inner ListView in the row's tag.
	 */
	public class CinemaViewHolder{
		TextView tv_cinema_city;
		ListView lv_cinema_list;
	}

}

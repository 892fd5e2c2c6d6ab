/*
 * Lists nearby cinemas, each with its distance, and marks rows whose isChecked is set as selected.
 * Row 0 is a special entry: it shows the "more cinemas" area instead of a distance. Tapping that
 * area opens CinemaListActivity with the city and coordinates stored by setLocation. setData and
 * setLocation replace state without notifying the list, so new rows appear only after the caller
 * calls notifyDataSetChanged.
 */
package com.tortero.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.activity.CinemaListActivity;
import com.tortero.activity.MainActivity;
import com.tortero.bean.NearTheaterList;
import com.tortero.enums.EventName;
import com.tortero.utils.EventUtils;
import com.tortero.utils.PhoneUtils;

import java.util.ArrayList;

/**
 * 最临近影院的适配器
 */
public class NearCinemaAdapter extends BaseAdapter{
	private ArrayList<NearTheaterList> list;
	private Context context;
	private View view;
	/**
	 * These remain null until setLocation runs, and they are passed as intent extras exactly as
	 * stored.
	 */
	private String longitude;
	private String latitude;
	private String cityName;
	public NearCinemaAdapter(ArrayList<NearTheaterList> list, Context context) {
		this.list = list;
		this.context = context;
	}
	public void setData(ArrayList<NearTheaterList> list){
		this.list = list;
	}
	public void setLocation(String longitude,String latitude,String cityName){
		this.longitude = longitude;
		this.latitude = latitude;
		this.cityName = cityName;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		view = convertView;
		if(view==null){
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.near_cinema_item, null);
			holder.cinema_name = (TextView) view.findViewById(R.id.cinema_name);
			holder.cinema_distance = (TextView) view.findViewById(R.id.cinema_distance);
			holder.rl_movie = (RelativeLayout) view.findViewById(R.id.rl_movie);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// Both selected states are set explicitly because a recycled row may carry the previous
		// row's selection.
		if(list.get(position).isChecked){
			holder.cinema_name.setSelected(true);
			holder.cinema_distance.setSelected(true);
		}else{
			holder.cinema_name.setSelected(false);
			holder.cinema_distance.setSelected(false);
		}
		// Row 0 shows rl_movie and hides its distance, and every other row does the reverse, so
		// each bind resets both views for recycled rows.
		if(position ==0){
			holder.rl_movie.setVisibility(View.VISIBLE);
			holder.cinema_distance.setVisibility(View.GONE);
			// The name is centred only when it equals one of the R.string.searing or
			// R.string.searing_error texts; any other name on row 0 is left-aligned.
			if(list.get(position).name.equals(context.getResources().getString(R.string.searing))||list.get(position).name.equals(context.getResources().getString(R.string.searing_error))){
				holder.cinema_name.setGravity(Gravity.CENTER);
			}else{
				holder.cinema_name.setGravity(Gravity.LEFT);
			}
		}else{
			holder.rl_movie.setVisibility(View.GONE);
			holder.cinema_distance.setVisibility(View.VISIBLE);
			holder.cinema_name.setGravity(Gravity.LEFT);
		}
		// A listener is attached on every bind, but rl_movie is only visible on row 0.
		holder.rl_movie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventUtils.setEvent(EventName.LABEL_ID_PAGE1, EventName.EVent_ID1);
				Intent intent_more = new Intent(context,CinemaListActivity.class);
				intent_more.putExtra("cityname", cityName);
				intent_more.putExtra("longitude", longitude);
				intent_more.putExtra("latitude", latitude);
				// Without network the tap does nothing after logging the event. context must be a
				// MainActivity, which receives the result under request code 2.
				if(PhoneUtils.haveNetWork(context)){
					((MainActivity)context).startActivityForResult(intent_more,2);
					((MainActivity)context).overridePendingTransition(R.anim.other_in, R.anim.other_out);
				}
			}
		});
		holder.cinema_name.setText(list.get(position).name);
		holder.cinema_distance.setText(list.get(position).distance);
		return view;
	}
	
	class ViewHolder{
		TextView cinema_name;//影院名
		TextView cinema_distance;//距离
		RelativeLayout rl_movie;//更多影院
	}

}

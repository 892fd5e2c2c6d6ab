/*
 * Shows the list of screening days, setting the date text of each row from list. Rows 0, 1, 2 and
 * 3 receive fixed day labels. Row 3 also replaces its date with the "三天以后" text and hides the seat
 * icon.
 */
package com.tortero.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortero.R;

import java.util.ArrayList;

/**
 * 放映日期列表Adapter
 */
public class ShowTimeAdapter extends BaseAdapter{
	private ArrayList<String> list;
	private Context context;
	private View view;

	public ShowTimeAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		view = convertView;
		if(view==null){
			holder = new Holder();
			view = View.inflate(context, R.layout.show_time_item, null);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_day=(TextView) view.findViewById(R.id.tv_day);
			holder.iv_seat=(ImageView) view.findViewById(R.id.iv_seat);
			holder.iv_voucher=(ImageView) view.findViewById(R.id.iv_voucher);
			view.setTag(holder);
		}else{
			holder = (Holder) view.getTag();
		}
		holder.tv_date.setText(list.get(position));
		// A recycled row may come from position 3, whose seat icon is hidden.
		holder.iv_seat.setVisibility(View.VISIBLE);
		// The label depends only on position, not on the date string, so list is expected to start
		// with today's date.
		if(position == 0){
			holder.tv_day.setText("今天");
			// Row 0 sets the seat icon to visible again, which the reset above already does.
			holder.iv_seat.setVisibility(View.VISIBLE);
		}else if(position == 1){
			holder.tv_day.setText("明天");
		}else if(position == 2){
			holder.tv_day.setText("后天");
		}else if(position == 3){
			holder.tv_day.setText("未来");
			holder.tv_date.setText("三天以后");
			// INVISIBLE rather than GONE keeps the icon's space, so row 3 keeps the same layout
			// width as the other rows.
			holder.iv_seat.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	
	class Holder{
		TextView tv_date;//电影时间
		TextView tv_day;//几天
		ImageView iv_seat;//是否支持在线选座
		ImageView iv_voucher;//是否支持团购券
	}

}

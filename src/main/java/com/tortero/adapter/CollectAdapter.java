/*
 * Lists collected cinemas by name, each row with an image button that removes that cinema from the
 * backing list. The adapter keeps tv_most from its caller and hides it once the list becomes
 * empty.
 */
package com.tortero.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.bean.CernmaList;

import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter {

	private ArrayList<CernmaList.Cinema> list;
	private Context context;
	private TextView tv_most;

	public CollectAdapter(ArrayList<CernmaList.Cinema> collectList, Context context,
			TextView tv_most) {
		this.list = collectList;
		this.context = context;
		this.tv_most = tv_most;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setData(ArrayList<CernmaList.Cinema> collectList) {
		this.list = collectList;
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.coll_list_item, null);
			holder = new ViewHolder();
			holder.tv_coll_name = (TextView) convertView
					.findViewById(R.id.tv_coll_name);
			holder.iv_make_gone = (ImageView) convertView
					.findViewById(R.id.iv_make_gone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_coll_name.setText(list.get(position).name);
		// The removal changes the same list object the caller passed in, so the caller sees it
		// too. Position is the one captured when this row was bound. notifyDataSetChanged rebinds
		// the rows so their captured positions follow the shorter list.
		holder.iv_make_gone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.remove(position);
				notifyDataSetChanged();
				// After the last removal, hide tv_most.
				if (list.size() == 0) {
					tv_most.setVisibility(View.GONE);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_coll_name;
		ImageView iv_make_gone;
	}
}

/*
 * Feeds a list of date strings to a popup's list, one inflated row per string with its text in
 * tv_date. The list is stored as passed, not copied, so changes made to it show on the next
 * refresh.
 */
package com.tortero.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortero.R;

import java.util.ArrayList;

/**
 * 比价界面日期弹窗的Adapter
 */
public class ShowTimePopuAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private Context context;

	public ShowTimePopuAdapter(ArrayList<String> list, Context context) {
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
		// The position doubles as the id, since the rows carry no ids of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is passed in; the text is set on every call so that a
		// reused row shows its new date.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.datapopupwindowitem, null);
		}
		((TextView) convertView.findViewById(R.id.tv_date)).setText(list.get(position));
		return convertView;
	}
}

/*
 * Binds an alphabetical city picker in which each row shows one CityList entry's letter above a
 * grid of its city names, and tapping a city returns it to the caller. Every time a row is bound,
 * its grid gets a fresh SimpleAdapter built from that entry's citylist, and a grid click sends the
 * chosen CityItem back through the hosting activity's result.
 */
package com.tortero.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.activity.CityListActivity;
import com.tortero.activity.MainActivity;
import com.tortero.bean.CityList;
import com.tortero.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class CityListAdapter extends BaseAdapter {

	private ArrayList<CityList> list;
	private Context mContext;
	
	
	/**
	 * The raw ArrayList is stored as a list of CityList, so every element must be a CityList or
	 * the reads in getView fail with a ClassCastException.
	 */
	public CityListAdapter(ArrayList list, Context context) {
		this.list = list;
		this.mContext = context;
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
		final LetterHolder ltHolder;
		if (convertView == null) {
			ltHolder = new LetterHolder();
			convertView = View.inflate(mContext, R.layout.city_list_letter_item,
					null);
			ltHolder.tv_letter = (TextView)convertView.findViewById(R.id.tv_city_list_letter);
			ltHolder.gv_province = (MyGridView)convertView.findViewById(R.id.gv_city_list_province);
			convertView.setTag(ltHolder);
		}else{
			ltHolder = (LetterHolder) convertView.getTag();
		}
		// The listener is replaced on each bind because recycled rows change position. Here
		// position picks the letter entry and positions picks the city inside it. It casts
		// mContext to CityListActivity, so this adapter works only with that activity as its
		// context. It sets result code 3 with the city under the "city" extra and then finishes.
		ltHolder.gv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positions, long id) {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("city", list.get(position).citylist.get(positions));
				((CityListActivity)mContext).setResult(3, intent);
				((CityListActivity)mContext).finish();
			}
		});
		ltHolder.tv_letter.setText(list.get(position).letter);
		// Each city becomes a one-key map under "cityName", which the SimpleAdapter puts into
		// gv_city_name of city_list_guid_item; an entry with an empty citylist shows an empty grid
		// under its letter.
		ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String,String>>();
		for (CityList.CityItem cityItem : list.get(position).citylist) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cityName", cityItem.cityname);
			cityList.add(map);
		}
		SimpleAdapter gvAdapter = new SimpleAdapter(mContext, cityList, R.layout.city_list_guid_item, new String[]{"cityName"}, new int[]{R.id.gv_city_name});
		ltHolder.gv_province.setAdapter(gvAdapter);
		return convertView;
	}

	private class LetterHolder {
		TextView tv_letter;
		MyGridView gv_province;
	}
}

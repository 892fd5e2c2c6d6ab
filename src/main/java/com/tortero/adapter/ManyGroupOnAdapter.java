/*
 * Binds one row per group-buy deal showing its title, the name of the channel stored in the
 * channel map under the deal's ckey, and its price to one decimal place. Rows are recycled through
 * ViewHolder tags, so each bind sets all three texts again and hides the collection icon.
 */
package com.tortero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.bean.ChannelBean;
import com.tortero.bean.GrouponBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ManyGroupOnAdapter extends BaseAdapter {
	private ArrayList<GrouponBean> list;
	private Context context;
	private HashMap<String, ChannelBean> channel;
	private ChannelBean currChannel;

	public ManyGroupOnAdapter(Context context, ArrayList<GrouponBean> list,
			HashMap<String, ChannelBean> channel) {
		this.context = context;
		this.channel = channel;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, while getItem indexes list without a check.
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.groupon_item,null);
			holder.tv_group_cname = (TextView) convertView.findViewById(R.id.tv_group_cname);
			holder.tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
			holder.tv_group_price = (TextView) convertView
					.findViewById(R.id.tv_group_price);
			holder.iv_collection = (ImageView) convertView
					.findViewById(R.id.iv_collection);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.iv_collection.setVisibility(View.GONE);

		holder.tv_group_title.setText(list.get(position).title);// 标题
		String ckey = list.get(position).ckey;
		// Each deal's ckey must be a key in channel, or currChannel is null and reading name
		// throws. currChannel only holds the channel of the row bound last.
		currChannel = channel.get(ckey);
		holder.tv_group_cname.setText(currChannel.name);// 渠道名称
		// Concatenating with "" turns the price into text that Double.valueOf parses and "#.0"
		// reformats, so a price of 39 is shown as "39.0".
		String price =list.get(position).price+"";
		if(!TextUtils.isEmpty(price)){
			DecimalFormat df = new DecimalFormat("#.0");
			holder.tv_group_price.setText(df.format(Double.valueOf(price)));
		}else{
			holder.tv_group_price.setText("暂无");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_group_cname;
		TextView tv_group_title;
		ImageView iv_collection;
		TextView tv_group_price;
		ImageView iv_buy_group;
	}

}

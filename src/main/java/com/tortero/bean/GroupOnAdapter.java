/*
 * Shows the group-buy offers of a ComparePrice result as list rows inside CoparePriceActivity,
 * each row with its title, cname and price. Tapping the buy area calls the activity's
 * showDialogGroupOn with the list and the row position. Tapping the collection icon fills a
 * summary panel in the activity and hands the activity a content string joined with '####'. The
 * constructor looks up the panel views in the activity once, so it must run after the activity's
 * layout is set.
 */
package com.tortero.bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.activity.CoparePriceActivity;

import java.util.ArrayList;

public class GroupOnAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<GrouponBean> list;
	private LinearLayout ll_for_chose_black;
	private TextView tv_from_net;
	private TextView tv_cinema_place;
	private TextView tv_film_place;
	private TextView tv_chose_channel_price;
	private TextView tv_type;
	private CoparePriceActivity act;
	private ComparePrice mList;
	public GroupOnAdapter(Context context,ComparePrice list){
		this.context=context;
		// Keeps a reference to groupon_list, not a copy. If it is null, getCount throws.
		this.list=list.groupon_list;
		this.mList = list;
		// The context must be a CoparePriceActivity; any other context fails here with a
		// ClassCastException.
		act = (CoparePriceActivity)context;
		// These views belong to the activity layout, not to the rows. If the layout is not set
		// yet, findViewById returns null and the tv_type.setText below throws.
		ll_for_chose_black = (LinearLayout)act.findViewById(R.id.ll_for_chose_black);
		tv_from_net = (TextView)act.findViewById(R.id.tv_from_net);
		tv_cinema_place = (TextView)act.findViewById(R.id.tv_cinema_place);
		tv_film_place = (TextView)act.findViewById(R.id.tv_film_place);
		tv_chose_channel_price = (TextView)act.findViewById(R.id.tv_chose_channel_price);
		tv_type = (TextView)act.findViewById(R.id.tv_type);
		tv_type.setText("团购券");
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
		// A row is inflated only when no recycled view is given; its child views are then cached
		// in the tag.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.groupon_item, null);
			holder=new ViewHolder();
			holder.tv_group_cname=(TextView)convertView.findViewById(R.id.tv_group_cname);
			holder.tv_group_title=(TextView)convertView.findViewById(R.id.tv_group_title);
			holder.tv_group_price=(TextView)convertView.findViewById(R.id.tv_group_price);
			holder.iv_buy_group = (ImageView)convertView.findViewById(R.id.iv_buy_group);
			holder.ll_buy_group = (LinearLayout)convertView.findViewById(R.id.ll_buy_group);
			holder.iv_collection = (ImageView)convertView.findViewById(R.id.iv_collection);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Texts and both listeners are bound again on every call, because a recycled row may have
		// shown another position.
		holder.tv_group_title.setText(list.get(position).title);
		holder.tv_group_cname.setText(list.get(position).cname);
		holder.tv_group_price.setText(list.get(position).price);
		// position is final and captured at each bind, so each listener acts on the offer
		// currently shown in its row.
		holder.ll_buy_group.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CoparePriceActivity)context).showDialogGroupOn(list,position);
			}
		});
		holder.iv_collection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_from_net.setText(list.get(position).title);
				tv_chose_channel_price.setText(list.get(position).price);
				tv_cinema_place.setText("《"+mList.movie.title+"》"+mList.cinema.address);
				tv_film_place.setVisibility(View.GONE);
				// After the panel is shown, the activity receives four fields joined by '####'.
				// For example, title 'A', movie 'B', address 'C' and price '30' give
				// 'A####《B》C####30####团购券'.
				ll_for_chose_black.setVisibility(View.VISIBLE);
				((CoparePriceActivity)context).setIsShow(true);
				((CoparePriceActivity)context).setContent(list.get(position).title+"####"+"《"+mList.movie.title+"》"+mList.cinema.address+"####"+list.get(position).price+"####团购券");
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views in its tag, so findViewById runs only once per inflated row.
	 */
	class ViewHolder{
		TextView tv_group_cname;
		ImageView iv_collection;
		TextView tv_group_price;
		TextView tv_group_title;
		LinearLayout ll_buy_group;
		ImageView iv_buy_group;
	}
}

/*
 * Feeds an expandable list in which each group is a film session from
 * ComparePrice.filmsession_list and each child is a ticket channel of that session. The
 * constructor also binds views of the hosting CoparePriceActivity that act as a popup summary, so
 * the context must be that activity. Tapping a channel's collect icon fills those views, passes a
 * "####"-joined summary to the activity, marks that channel as the only collected item across all
 * sessions and groupon_list, and redraws. Tapping the row logs an event and asks the activity to
 * show its seat dialog.
 */
package com.tortero.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.activity.CoparePriceActivity;
import com.tortero.bean.ChannelBean;
import com.tortero.bean.ComparePrice;
import com.tortero.enums.EventName;
import com.tortero.utils.EventUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择渠道的适配器
 */
public class ChoseSeatAdapter extends BaseExpandableListAdapter {

	private Context context;
	// 场次列表
	private ArrayList<ComparePrice.Filmsession_list> list;
	// 详细页面传过来的集合
	private ComparePrice mList;
	// 子条目集合
	private ArrayList<ChannelBean> inList;
	boolean isVisable = false;
	/**
	 * These views belong to the activity layout, not to rows, and every row's click writes into
	 * the same views.
	 */
	private TextView tv_from_net, tv_film_place, tv_cinema_place, tv_chose_channel_price, tv_type;
	private LinearLayout ll_for_chose_black;
	private CoparePriceActivity act;
	// 父条目时间
	private String time;
	/**
	 * Replaced on each getChildView call. Listeners read the field when clicked, so they all use
	 * the latest map.
	 */
	private HashMap<String, String> map;

	// 创建ImageLoader的DisplayImageOptionsd对象
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.deafult_picture)
	.showImageForEmptyUri(R.drawable.deafult_picture)
	.showImageOnFail(R.drawable.failure_picture)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * list aliases filmsession_list of the passed object, so isCollected changes here also change
	 * the caller's data. mList is kept for movie, cinema and groupon_list.
	 */
	public ChoseSeatAdapter(Context context, ComparePrice list, String time) {
		super();
		this.context = context;
		mList = list;
		this.list = list.filmsession_list;
		this.time = time;

		// Throws ClassCastException unless the adapter is built by a CoparePriceActivity.
		act = (CoparePriceActivity) context;
		// 获得popwindow布局文件的控件

		ll_for_chose_black = (LinearLayout) act.
				findViewById(R.id.ll_for_chose_black);
		tv_from_net = (TextView) act.findViewById(R.id.tv_from_net);
		tv_cinema_place = (TextView) act.findViewById(R.id.tv_cinema_place);
		tv_film_place = (TextView) act.findViewById(R.id.tv_film_place);
		tv_chose_channel_price = (TextView) act.findViewById(R.id.tv_chose_channel_price);
		// The popup type label starts as online seat selection for every channel from this
		// adapter.
		tv_type = (TextView) act.findViewById(R.id.tv_type);
		// 将dialig标题的offline进行默认 为 在线选座
		tv_type.setText("在线选座");
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every session must carry a non-null channel_list.
		return list.get(groupPosition).channel_list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).channel_list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are just their positions.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// New rows inflate once and keep their holder in the tag; recycled rows reuse it.
		if (view == null) {// 如果没有就获取
			view = View.inflate(context, R.layout.chose_seat_online_item, null);
			holder = new ViewHolder();
			holder.tv_chose_seat_time = (TextView) view.findViewById(R.id.tv_chose_seat_time);
			holder.tv_chose_fiml_type = (TextView) view.findViewById(R.id.tv_chose_fiml_type);
			holder.tv_chose_seat_pleace = (TextView) view.findViewById(R.id.tv_chose_seat_pleace);
			holder.tv_chose_price = (TextView) view.findViewById(R.id.tv_chose_price);
			holder.tv_chose_seat_count = (TextView) view.findViewById(R.id.tv_chose_seat_count);
			holder.iv_chose_film_down = (ImageView) view.findViewById(R.id.iv_chose_film_down);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 通过级别赋值
		holder.tv_time.setVisibility(View.GONE);
		holder.tv_chose_seat_time.setText(list.get(groupPosition).showtime);
		holder.tv_chose_fiml_type.setText(list.get(groupPosition).language_version
				+ list.get(groupPosition).screening_mode);
		holder.tv_chose_seat_pleace.setText(list.get(groupPosition).hall_num);
		String priceParent = list.get(groupPosition).min_price;
		if (!TextUtils.isEmpty(priceParent)) {
			// "#.0" always gives one decimal and drops a leading zero: "35" shows as 35.0, "0.5"
			// as .5. A non-numeric string makes Double.valueOf throw.
			DecimalFormat df = new DecimalFormat("#.0");
			  
			holder.tv_chose_price.setText(df.format(Double.valueOf(priceParent)));
		} else {
			holder.tv_chose_price.setText("暂无");
		}

		// The provider count is the channel_num text from the data, not the size of channel_list.
		holder.tv_chose_seat_count.setText(list.get(groupPosition).channel_num + "家票务提供商");
		// The arrow icon follows the expansion state passed in by the list.
		if (isExpanded) {
			holder.iv_chose_film_down.setImageResource(R.drawable.chose_film_up);
		} else {
			holder.iv_chose_film_down.setImageResource(R.drawable.chose_film_down);
		}
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// This row's own group: the click listeners below must not read the last group drawn.
		final ArrayList<ChannelBean> inList = list.get(groupPosition).channel_list;
		View view = convertView;
		inViewHolder inHolder = null;
		if (view == null) {// 如果没有就获取
			view = View.inflate(context, R.layout.chose_seat_item, null);
			inHolder = new inViewHolder();
			inHolder.iv_chose_seat_icon = (ImageView) view.findViewById(R.id.iv_chose_seat_icon);
			inHolder.tv_chose_channel_name = (TextView) view.findViewById(R.id.tv_chose_channel_name);
			inHolder.tv_chose_channel_price = (TextView) view.findViewById(R.id.tv_chose_channel_price);
			inHolder.iv_for_chose = (ImageView) view.findViewById(R.id.iv_for_chose);
			inHolder.rl_goto = (RelativeLayout) view.findViewById(R.id.rl_goto);
			inHolder.iv_medal = (ImageView) view.findViewById(R.id.iv_medal);
			view.setTag(inHolder);
		} else {
			inHolder = (inViewHolder) view.getTag();
		}
		inHolder.tv_chose_channel_name.setText(inList.get(childPosition).name);
		String price = inList.get(childPosition).price;
		if (!TextUtils.isEmpty(price)) {
			DecimalFormat df = new DecimalFormat("#.0");
			inHolder.tv_chose_channel_price.setText(df.format(Double.valueOf(price)));
		} else {
			inHolder.tv_chose_channel_price.setText("暂无");
		}

		// is_recommended must be non-null. For values other than "0" or "1", the medal keeps
		// whatever visibility the recycled view had.
		if (inList.get(childPosition).is_recommended.equals("0")) {
			inHolder.iv_medal.setVisibility(View.GONE);
		} else if (inList.get(childPosition).is_recommended.equals("1")) {
			inHolder.iv_medal.setVisibility(View.VISIBLE);
		}

		ImageLoader.getInstance().displayImage(inList.get(childPosition).logo_url, inHolder.iv_chose_seat_icon, options,
				null);
		// The icon only mirrors isCollected; the click handler below changes the flag.
		if (inList.get(childPosition).isCollected) {
			inHolder.iv_for_chose
					.setBackgroundResource(R.drawable.collectioned);
		} else {
			inHolder.iv_for_chose
					.setBackgroundResource(R.drawable.collection);
		}

		inHolder.iv_for_chose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 给适配器里面的控件赋值
				tv_from_net.setText(inList.get(childPosition).name);
				tv_cinema_place.setText("《" + mList.movie.title + "》" + mList.cinema.name);
				// 将渠道的价格转成#.0
				DecimalFormat df = new DecimalFormat("#.0");
				String price = inList.get(childPosition).price;
				tv_chose_channel_price.setText(df.format(Double.valueOf(price)));
				tv_film_place.setText(time + list.get(groupPosition).showtime + "   "
						+ list.get(groupPosition).hall_num + list.get(groupPosition).screening_mode);
				// The same values are also joined with "####" for setContent: channel name, title
				// and cinema, price, the online label, then time with showtime, hall and mode.
				tv_film_place.setVisibility(View.VISIBLE);
				tv_chose_channel_price.setVisibility(View.VISIBLE);
				ll_for_chose_black.setVisibility(View.VISIBLE);
				// 当dialig显示以后，设置当前按钮为显示
				((CoparePriceActivity) context).setIsShow(true);
				((CoparePriceActivity) context).setContent(inList.get(childPosition).name + "####" + "《" + mList.movie.title + "》"
						+ mList.cinema.name + "####" + df.format(Double.valueOf(price)) + "####" + "在线选座"
						+ "####" + time + list.get(groupPosition).showtime + "   " + list.get(groupPosition).hall_num
						+ list.get(groupPosition).screening_mode);
				
				// Clears every flag in all sessions and in groupon_list so only one item stays
				// collected. For example, collecting a channel in session 2 clears the one picked
				// earlier in session 0.
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < list.get(i).channel_list.size(); j++) {
						list.get(i).channel_list.get(j).isCollected = false;
					}
				}
				for (int i = 0; i < mList.groupon_list.size(); i++) {
					mList.groupon_list.get(i).isCollected=false;
				}
				inList.get(childPosition).isCollected = true;
				// Redraws all rows so the collected icons match the new flags.
				notifyDataSetChanged();// 刷新适配器
				
			}
		});

		// 点击时记录统计事件并显示选座对话框
		map = new HashMap<String, String>();
		inHolder.rl_goto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared first so the event carries one entry, keyed page2_004, with the label
				// and channel name.
				map.clear();
				map.put("page2_004", "在线选座"+"--"+inList.get(childPosition).name);
				EventUtils.setEvent(EventName.LABEL_ID_PAGE2, map);
				((CoparePriceActivity) context).showDialogSeat(list.get(groupPosition).channel_list.get(childPosition));
			}
		});

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 子条目的holder
	private class inViewHolder {
		ImageView iv_chose_seat_icon, iv_for_chose;
		TextView tv_chose_channel_name, tv_chose_channel_price;
		RelativeLayout rl_goto;
		ImageView iv_medal;
	}

	// 父条目的holder
	private class ViewHolder {
		TextView tv_chose_seat_time, tv_chose_fiml_type, tv_chose_seat_pleace, tv_chose_price, tv_chose_seat_count,
				tv_time;
		ImageView iv_chose_film_down;
	}
}

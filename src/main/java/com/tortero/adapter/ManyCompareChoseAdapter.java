/*
 * Shows a film's showtimes as an expandable list: the constructor joins every period's sessions
 * into one session_list, and each session becomes a group whose children are its channel_list
 * entries. Group rows show time, language plus screening mode, hall, lowest price and channel
 * count, and the first session of each period also carries that period's header. Child rows look
 * up the channel's logo and name in channelMap by ckey and show its price. Tapping a child records
 * an analytics event and passes that channel entry to ManyCompareActivity.showDialogSeat. Header
 * placement relies on list keeping the session counts it had when the constructor copied them.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.activity.ManyCompareActivity;
import com.tortero.bean.ChannelBean;
import com.tortero.bean.PriceResultBean;
import com.tortero.enums.EventName;
import com.tortero.utils.EventUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ManyCompareChoseAdapter extends BaseExpandableListAdapter{
	/**
	 * Each entry holds its own session_list; the group index of a period's first session is the
	 * sum of the sizes of the periods before it.
	 */
	private ArrayList<PriceResultBean.Filmsession> list;                    //原List
	private Context context;
	private ArrayList<PriceResultBean.Session> session_list;               //新的拼接的List
	/**
	 * ckey, channel and sessionChannel are overwritten by every getChildView call, so they only
	 * describe the child bound most recently.
	 */
	private String ckey;
	private ChannelBean channel;
	private PriceResultBean.SessionChannel sessionChannel;
	private HashMap<String, ChannelBean> channelMap;                       //渠道信息集合
	private int count;
	/**
	 * One map is reused for every tap and cleared before each put, so each event carries exactly
	 * one entry.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	public ManyCompareChoseAdapter(Context context, ArrayList<PriceResultBean.Filmsession> list, HashMap<String, ChannelBean> channel) {
		this.context = context;
		this.list = list;
		this.channelMap = channel;
		
		// Sessions are appended in period order; with periods of 3 and 2 sessions, groups 0–2
		// belong to the first period and groups 3–4 to the second.
		session_list = new ArrayList<PriceResultBean.Session>();
		for(int i=0;i<list.size();i++){
			session_list.addAll(list.get(i).session_list);
		}
	}

	@Override
	public int getGroupCount() {
		return session_list.size();
		
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		return session_list.get(groupPosition).channel_list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {		
		// Returns null for an empty list; otherwise the index wraps, so with 4 sessions position 5
		// yields session 1.
		return (session_list==null || session_list.size()<=0)?null:session_list.get(groupPosition%session_list.size());
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return session_list.get(groupPosition).channel_list.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder =new ViewHolder();
			convertView=View.inflate(context, R.layout.chose_seat_online_item, null);
			holder.tv_chose_seat_time = (TextView) convertView.findViewById(R.id.tv_chose_seat_time);
			holder.tv_chose_fiml_type = (TextView) convertView.findViewById(R.id.tv_chose_fiml_type);
			holder.tv_chose_seat_pleace = (TextView) convertView.findViewById(R.id.tv_chose_seat_pleace);
			holder.tv_chose_price = (TextView) convertView.findViewById(R.id.tv_chose_price);
			holder.tv_chose_seat_count = (TextView) convertView.findViewById(R.id.tv_chose_seat_count);
			holder.iv_chose_film_down = (ImageView) convertView.findViewById(R.id.iv_chose_film_down);
			holder.ll_noseat =(LinearLayout) convertView.findViewById(R.id.ll_noseat);
			holder.tv_newtime =(TextView) convertView.findViewById(R.id.tv_newtime);
			holder.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		holder.tv_chose_seat_time.setText(session_list.get(groupPosition).showtime);
		holder.tv_chose_fiml_type.setText(session_list.get(groupPosition).language_version+session_list.get(groupPosition).screening_mode);
		holder.tv_chose_seat_pleace.setText(session_list.get(groupPosition).hall_num);
		//最低价格，保留一位小数
		String priceParent = session_list.get(groupPosition).min_price;
		if (!TextUtils.isEmpty(priceParent)) {
			// "#.0" always prints one decimal and drops a leading zero: 25 becomes "25.0" and 0.5
			// becomes ".5". Double.valueOf throws NumberFormatException if min_price is not
			// numeric.
			DecimalFormat df=new DecimalFormat("#.0");
			holder.tv_chose_price.setText(df.format(Double.valueOf(priceParent)));
		}else{
			holder.tv_chose_price.setText("暂无");
		}
		// The count comes from channel_num as sent, not from channel_list.size().
		holder.tv_chose_seat_count.setText(session_list.get(groupPosition).channel_num+"家渠道");
		// The arrow is set in both states because recycled rows keep the previous row's image.
		if(isExpanded){
			holder.iv_chose_film_down.setImageResource(R.drawable.chose_film_up);
		}else{
			holder.iv_chose_film_down.setImageResource(R.drawable.chose_film_down);
		}

		// totalCount accumulates each period's session count and so equals the group index of that
		// period's first session. With periods of 3 and 2, group 3 fails at i=0 (totalCount
		// becomes 3) and matches at i=1. Group 4 never matches and leaves both header views
		// hidden.
		for (int i = 0,totalCount = 0; i < list.size(); i++) {
			//如果是当前分组的第一条数据
			if(groupPosition == totalCount){
				holder.tv_time.setVisibility(View.VISIBLE); //显示TextView
				holder.tv_time.setText(list.get(i).period_name);
				//当前时间段名称的前两位
				String titleTime = list.get(i).period_name.substring(0, 2);
				//当前场次放映时间的前两位（小时）
				String reallyTime = session_list.get(groupPosition).showtime.substring(0, 2);

				// Both strings need at least two characters or substring throws. If the hour of
				// the first session differs from the period's first two characters, tv_time shows
				// that hour, for example "11:00" for showtime "11:30", and the period name moves
				// to tv_newtime.
				if(!titleTime.equals(reallyTime)){
					holder.ll_noseat.setVisibility(View.VISIBLE);
					holder.tv_time.setText(reallyTime+":00");
					holder.tv_newtime.setText(list.get(i).period_name);
				}else{
					holder.ll_noseat.setVisibility(View.GONE);
				}
				break;
			}else{
				holder.tv_time.setVisibility(View.GONE); //隐藏TextView
				holder.ll_noseat.setVisibility(View.GONE);
				//当前分组累加
				totalCount +=list.get(i).session_list.size();
			}
		}
		
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		inViewHolder inHolder;
		sessionChannel = session_list.get(groupPosition).channel_list.get(childPosition);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.chose_seat_item, null);
			inHolder = new inViewHolder();
			inHolder.iv_chose_seat_icon = (ImageView) convertView.findViewById(R.id.iv_chose_seat_icon);
			inHolder.tv_chose_channel_name = (TextView) convertView.findViewById(R.id.tv_chose_channel_name);
			inHolder.tv_chose_channel_price = (TextView) convertView.findViewById(R.id.tv_chose_channel_price);
			inHolder.iv_for_chose = (ImageView) convertView.findViewById(R.id.iv_for_chose);

			inHolder.rl_goto = (RelativeLayout) convertView.findViewById(R.id.rl_goto);
			inHolder.iv_medal = (ImageView) convertView.findViewById(R.id.iv_medal);
			convertView.setTag(inHolder);
		}else{
			inHolder = (inViewHolder) convertView.getTag();
		}
		ckey = sessionChannel.ckey;
		channel = channelMap.get(ckey);
		// The selection mark is hidden for every child in this list.
		inHolder.iv_for_chose.setVisibility(View.GONE);
		String price = sessionChannel.price;
		if (!TextUtils.isEmpty(price)) {
			DecimalFormat df=new DecimalFormat("#.0"); //保留一位小数
			inHolder.tv_chose_channel_price.setText(df.format(Double.valueOf(price)));
		}else{
			inHolder.tv_chose_channel_price.setText("暂无");
		}
		// Every ckey in channel_list must be a key in channelMap, otherwise channel is null and
		// this line throws. options is initialised with the adapter instance, so it is ready
		// before the first bind.
		ImageLoader.getInstance().displayImage(channel.logo_url, inHolder.iv_chose_seat_icon,options,null);
		inHolder.tv_chose_channel_name.setText(channel.name);
		inHolder.rl_goto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entry is re-read through the captured positions at tap time, because the
				// sessionChannel field by then holds whichever child was bound last.
				PriceResultBean.SessionChannel clicked = session_list.get(groupPosition).channel_list.get(childPosition);
				String outer_h5_url = clicked.outer_h5_url;//获取item的url数据
				String ckey = clicked.ckey;
				String name = null;
				if(ckey!=null){
					name = channelMap.get(ckey).name;
				}				
				// The event is sent only when a channel name was found. The seat dialog opens
				// either way, and context must be a ManyCompareActivity or the cast throws
				// ClassCastException.
				if(name!=null){
					map.clear();
					map.put("page2_004", "在线选座--"+name);
					EventUtils.setEvent(EventName.LABEL_ID_PAGE2, map);
				}
				((ManyCompareActivity)context).showDialogSeat(session_list.get(groupPosition).channel_list.get(childPosition));
				
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ViewHolder{
		ListView lv;
		TextView tv_chose_price;
		ImageView iv_chose_film_down;
		TextView tv_chose_fiml_type;
		TextView tv_chose_seat_pleace;
		TextView tv_chose_seat_time;
		TextView tv_chose_seat_count;
		LinearLayout ll_noseat;
		TextView tv_newtime;
		TextView tv_time;
	}
	static class inViewHolder{
		ImageView iv_chose_seat_icon;
		TextView tv_chose_channel_name;
		TextView tv_chose_channel_price;
		ImageView iv_for_chose;
		ImageView iv_medal;
		RelativeLayout rl_goto;
	}

	/**
	 * Channel logos show a default picture while loading and for an empty URI, and a failure
	 * picture on error. They are cached in memory and on disk and decoded as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.deafult_picture)
	.showImageForEmptyUri(R.drawable.deafult_picture)
	.showImageOnFail(R.drawable.failure_picture)
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	
}

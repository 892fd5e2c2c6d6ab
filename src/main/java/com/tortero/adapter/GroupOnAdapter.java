/*
 * Lists group-buy offers for a price-comparison screen and drives that screen's selection summary.
 * The constructor takes the whole ComparePrice result, binds its groupon_list as rows and looks up
 * the summary views directly in the hosting CoparePriceActivity, so the context must be that
 * activity. Tapping a row's buy area opens the activity's group-buy dialog. Tapping its collection
 * icon fills the summary, hands the activity a joined content string and makes this offer the only
 * collected item in the group-buy list and in every film session's channel list.
 */
package com.tortero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.activity.CoparePriceActivity;
import com.tortero.bean.ComparePrice;
import com.tortero.bean.GrouponBean;
import com.tortero.enums.EventName;
import com.tortero.utils.EventUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GroupOnAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GrouponBean> list;
    private CoparePriceActivity act;
    private LinearLayout ll_for_chose_black;
    private TextView tv_from_net;
    private TextView tv_cinema_place;
    private TextView tv_film_place;
    private TextView tv_chose_channel_price;
    private TextView tv_type;
    private ComparePrice mList;

    public GroupOnAdapter(Context context, ComparePrice list) {
        this.context = context;
        this.list = list.groupon_list;
        mList = list;
        act = (CoparePriceActivity) context;
        ll_for_chose_black = (LinearLayout) act
                .findViewById(R.id.ll_for_chose_black);
        tv_from_net = (TextView) act.findViewById(R.id.tv_from_net);
        tv_cinema_place = (TextView) act.findViewById(R.id.tv_cinema_place);
        tv_film_place = (TextView) act.findViewById(R.id.tv_film_place);
        tv_chose_channel_price = (TextView) act
                .findViewById(R.id.tv_chose_channel_price);
        tv_type = (TextView) act.findViewById(R.id.tv_type);
        // The summary's type label is set once here to the fixed group-buy text, which also ends
        // the content string.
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.groupon_item, null);
            holder = new ViewHolder();
            holder.tv_group_cname = (TextView) convertView
                    .findViewById(R.id.tv_group_cname);
            holder.tv_group_title = (TextView) convertView
                    .findViewById(R.id.tv_group_title);
            holder.tv_group_price = (TextView) convertView
                    .findViewById(R.id.tv_group_price);
            holder.iv_buy_group = (ImageView) convertView
                    .findViewById(R.id.iv_buy_group);
            holder.ll_buy_group = (LinearLayout) convertView
                    .findViewById(R.id.ll_buy_group);
            holder.iv_collection = (ImageView) convertView
                    .findViewById(R.id.iv_collection);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon follows the item's isCollected flag on every bind, so the notifyDataSetChanged
        // after a tap is what moves the highlight.
        if (list.get(position).isCollected) {
            holder.iv_collection.setBackgroundResource(R.drawable.collectioned);
        } else {
            holder.iv_collection.setBackgroundResource(R.drawable.collection);
        }
        holder.tv_group_title.setText(list.get(position).title);
        holder.tv_group_cname.setText(list.get(position).cname);
        String price = list.get(position).price;
        if (!TextUtils.isEmpty(price)) {
            // "#.0" keeps one decimal and drops a zero integer part, so "35" gives "35.0" and
            // "0.5" gives ".5". A non-numeric price throws NumberFormatException from
            // Double.valueOf. A null or empty price shows fixed placeholder text.
            DecimalFormat df = new DecimalFormat("#.0");
            holder.tv_group_price.setText(df.format(Double.valueOf(price)));
        } else {
            holder.tv_group_price.setText("暂无");
        }
        holder.ll_buy_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the fixed label and event identifiers, then asks the activity to show
                // the group-buy dialog for the whole list at this position.
                EventUtils.setEvent(EventName.LABEL_ID_PAGE2,
                        EventName.EVent_ID5);
                ((CoparePriceActivity) context).showDialogGroupOn(list,
                        position);
            }
        });
        holder.iv_collection.setOnClickListener(new View.OnClickListener() {
            private DecimalFormat df;

            @Override
            public void onClick(View v) {
                tv_from_net.setText(list.get(position).title);
                String price = list.get(position).price;
                if (!TextUtils.isEmpty(price)) {
                    df = new DecimalFormat("#.0");
                    tv_chose_channel_price.setText(df.format(Double
                            .valueOf(price)));
                }
                // The place line combines the film title in 《》 brackets with the cinema address,
                // and the film-place line is hidden for a group-buy selection.
                tv_cinema_place.setText("《" + mList.movie.title + "》"
                        + mList.cinema.address);
                tv_film_place.setVisibility(View.GONE);
                // The content passed next joins title, place, price and type with "####", for
                // example "Deal####《Film》Addr####35.0####" followed by the type text. The price
                // part is empty when the price is empty, and then df is never read.
                ll_for_chose_black.setVisibility(View.VISIBLE);
                ((CoparePriceActivity) context).setIsShow(true);
                // an item without a price has no formatted price part
                ((CoparePriceActivity) context).setContent(list.get(position).title
                        + "####" + "《" + mList.movie.title + "》"
                        + mList.cinema.address + "####"
                        + (TextUtils.isEmpty(price) ? "" : df.format(Double
                        .valueOf(price))) + "####团购券");
                // Clearing every flag in both lists before setting this one leaves one collected
                // item across group-buy offers and session channels. Without the second loop, a
                // channel chosen earlier would stay marked.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isCollected = false;
                }
               
                for (int i = 0; i < mList.filmsession_list.size(); i++) {
                	for (int k = 0; k < mList.filmsession_list.get(i).channel_list.size(); k++) {
                    	mList.filmsession_list.get(i).channel_list.get(k).isCollected = false;
                	}
				}
                list.get(position).isCollected = true;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tv_group_cname;
        TextView tv_group_title;
        TextView tv_group_price;
        ImageView iv_buy_group;
        ImageView iv_collection;
        LinearLayout ll_buy_group;
    }
}

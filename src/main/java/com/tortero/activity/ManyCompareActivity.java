/*
 * Shows one movie's showtimes and prices across several chosen cinemas, one cinema per swipeable
 * page, and lets the user switch between online seat sales and group-buy deals and among three
 * days. initData reads the movie, date and cinema list from the launching intent and calls
 * getInfo, whose response fills bean and channelMap. changeData then turns each cinema into a
 * Bundle that ManyCompareAdapter makes into a page. The date popup and the radio group re-enter
 * that same path, and the share URL is rebuilt whenever the page or date changes. Pages call
 * showDialogSeat or showDialogGroupOn to hand a chosen offer to OtherActivity.
 */
package com.tortero.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.adapter.ManyCompareAdapter;
import com.tortero.adapter.ShowTimePopuAdapter;
import com.tortero.application.MainApplication;
import com.tortero.bean.ChannelBean;
import com.tortero.bean.GrouponBean;
import com.tortero.bean.NearTheaterList;
import com.tortero.bean.PriceResultBean;
import com.tortero.custom.ResponseHandler;
import com.tortero.enums.EventName;
import com.tortero.fragment.MoreCompareFragment;
import com.tortero.utils.EventUtils;
import com.tortero.utils.JsonUtils;
import com.tortero.utils.L;
import com.tortero.utils.PhoneUtils;
import com.tortero.utils.RequestManager;
import com.tortero.utils.UIUtils;
import com.tortero.view.CustomViewPager;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ManyCompareActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "ManyCompareActivity";
    private RadioGroup rd_choose_online_groupon;
    /**
     * One Bundle per cinema in the last response, in cinema_list order. changeData rebuilds it,
     * and onPageSelected uses its size as the page count when mapping a pager position back to a
     * cinema.
     */
    private List<Bundle> bundleList = new ArrayList<Bundle>();
    private Dialog dialog;
    private ShowTimePopuAdapter adapter;

    private SharedPreferences.Editor edit;

    private ImageView bt_title_share;
    private LinearLayout bt_title_back;
    private TextView tv_title;
    private CustomViewPager vp_multi_cinema;

    private TextView title, data;
    private ListView lv_chose_time;
    private String timeStr;
    private ArrayList<String> date_list;
    private ArrayList<String> getDate_list;
    private Context context;
    private LinearLayout chose_time;
    private RelativeLayout rl_loading_progress;
    private PriceResultBean bean;
    /**
     * Chooses which list each page shows: true for filmsession_list (online seats), false for
     * groupon_list. It is kept across date changes, so a reload keeps the chosen tab.
     */
    private boolean isOnline = true;
    private boolean isFirst = true;
    private MoreCompareFragment fragment;
    public ArrayList<PriceResultBean.Filmsession> filmsessionList;
    /**
     * Channel details keyed by the channel keys in the response's channel_info object. getInfo
     * adds or overwrites entries per key and never clears the map between requests. The dialogs
     * look entries up by the ckey of the chosen session or deal.
     */
    public HashMap<String, ChannelBean> channelMap;
    private ManyCompareAdapter mcAdapter;
    private FragmentManager fm;
    private String movieId;
    /**
     * Sent as the date parameter and placed in the share URL. A date picked from the popup
     * replaces it with a yyyy-MM-dd string.
     */
    private String time;// 选中的时间
    private List<NearTheaterList> comparelist;
    private String selectTime;
    private StringBuilder builder;
    /**
     * Share link for the current movie, cinema and date, handed to ShareActivity. It is rebuilt in
     * initData, on page change and on date pick, so it follows what is on screen.
     */
    private String URL;
    private RelativeLayout rl_mc_main, rl_bijiatitle;
    private String CurrentTime, nextDay;

    private OnRefreshListener onRefreshListener;

    public static interface OnRefreshListener {
        public void refreshData(String time);
    }

    @Override
    public int setContentView() {
        context = this;
        return R.layout.activity_multi_compare_price;
    }

    @Override
    public void initView() {
        rl_mc_main = (RelativeLayout) findViewById(R.id.rl_mc_main);
        rl_bijiatitle = (RelativeLayout) findViewById(R.id.rl_bijiatitle);
        bt_title_back = (LinearLayout) findViewById(R.id.bt_title_back);
        bt_title_share = (ImageView) findViewById(R.id.bt_title_share);

        tv_title = (TextView) findViewById(R.id.iv_title_name);

        title = (TextView) findViewById(R.id.title);
        data = (TextView) findViewById(R.id.data);
        chose_time = (LinearLayout) findViewById(R.id.chose_time);

        rd_choose_online_groupon = (RadioGroup) findViewById(R.id.rd_choose_online_groupon);
        rl_loading_progress = (RelativeLayout) findViewById(R.id.rl_loading_progress);
        // 为RadioGroup组件添加事件监听器
        rd_choose_online_groupon.setOnCheckedChangeListener(this);
        initTitle();

        vp_multi_cinema = (CustomViewPager) findViewById(R.id.vp_multi_cinema);
        // 给页标注四周的预留宽度，显示屏幕两边的其它item
        vp_multi_cinema.setOffscreenPageLimit(2);
        vp_multi_cinema.setPageMargin(20);
    }

    private void initTitle() {
        bt_title_back.setVisibility(View.VISIBLE);
        bt_title_share.setVisibility(View.VISIBLE);
        rl_bijiatitle.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.GONE);
        bt_title_back.setOnClickListener(this);
        bt_title_share.setOnClickListener(this);
        chose_time.setOnClickListener(this);
        data.setOnClickListener(this);
    }

    @Override
    public void initData() {
        channelMap = new HashMap<String, ChannelBean>();
        comparelist = new ArrayList<NearTheaterList>();
        filmsessionList = new ArrayList<PriceResultBean.Filmsession>();
        // comparelist is replaced by the intent extra, so the empty list created just above is
        // only a default. The extra must be present for the share URL and the request below.
        time = getIntent().getStringExtra("time");
        movieId = getIntent().getStringExtra("movieId");
        comparelist = (ArrayList<NearTheaterList>) getIntent().getSerializableExtra("comparelist");
        // A date with three dash-separated parts is shown as month and day. Any other non-empty
        // value is shown unchanged.
        if (!TextUtils.isEmpty(time)) {
            data.setText(formatTime(time));
        }
        getDate_list = new ArrayList<String>();
        // 绑定数据

        fm = getSupportFragmentManager();
        mcAdapter = new ManyCompareAdapter(fm);
        vp_multi_cinema.setOnPageChangeListener(new MyPageListener());

        // Before any page is selected, getCurrentItem returns 0, so the first share URL points at
        // the first cinema in comparelist.
        URL = "http://www.cinema-compare.example/tortero/index.html?movie=" + movieId + "&cinema=" + comparelist.get(vp_multi_cinema.getCurrentItem()).id + "&date=" + time;
        vp_multi_cinema.setAdapter(mcAdapter);
        getInfo(time, movieId, comparelist);
    }

    public void setData(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }


    private class MyPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Invalidates the root layout on each scroll step so it is redrawn while the pages
            // move.
            if (rl_mc_main != null)
                rl_mc_main.invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Maps the position back onto a cinema with position modulo the page count: with 3
            // cinemas, position 4 gives index 1. The date comes from the time field, so the link
            // keeps any date picked earlier.
            URL = "http://www.cinema-compare.example/tortero/index.html?movie=" + movieId + "&cinema=" + comparelist.get(position % bundleList.size()).id + "&date=" + time;
            L.e("URL-->" + URL);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_title_back:
                finish();
                break;
            case R.id.bt_title_share:
                // Logs the share event, then hands the current URL to ShareActivity together with
                // the many_compare code.
                EventUtils.setEvent(EventName.LABEL_ID_PAGE3, EventName.EVent_ID6);
                Intent intent_share = new Intent(this, ShareActivity.class);
                intent_share.putExtra("URL", URL);
                intent_share.putExtra("code", "many_compare");
                this.startActivity(intent_share);
                break;
            case R.id.data:
                showPopupWindow(data);
                break;
            default:
                break;
        }
    }


    private void getInfo(String time, String movie, List<NearTheaterList> comparelist) {
        // Joins the cinema ids with commas, then cuts off the last character to drop the trailing
        // comma: ids 11 and 12 give "11,12". The list needs at least one cinema, because the cut
        // assumes a trailing comma exists.
        StringBuilder sblist = new StringBuilder();
        for (NearTheaterList neartheater : comparelist) {
            sblist.append(neartheater.id).append(",");
        }
        String cinema = sblist.toString().substring(0, sblist.toString().length() - 1);
        RequestParams params = new RequestParams();

        params.add("movie", movie);
        params.add("cinema", cinema);
        params.add("date", time);
        RequestManager requestManager = RequestManager.getInstance();
        // The request runs asynchronously. Both handlers hide the loading overlay that the date
        // popup shows before a reload.
        requestManager.requestForGet("http://www.cinema-compare.example/tortero_api/fs/filmsessionlist_multi_cinema/", params, new ResponseHandler() {

            @Override
            public void onSuccess(int code, String content) {
                rl_loading_progress.setVisibility(View.GONE);
                // The whole response is mapped to PriceResultBean. channel_info is then parsed
                // again by hand below so that each channel lands in channelMap under its own key.
                bean = JsonUtils.jsonToBean(content, PriceResultBean.class);
                try {
                    JSONObject object = new JSONObject(content);
                    JSONObject channel_info = object.getJSONObject("channel_info");
                    Iterator it = channel_info.keys();
                    while (it.hasNext()) {
                        ChannelBean channel;
                        String key = it.next().toString();
                        String channelStr = channel_info.getString(key);
                        channel = new GsonBuilder().create().fromJson(channelStr, ChannelBean.class);
                        channelMap.put(key, channel);
                    }
                    title.setText(bean.movie_info.title);
                    // Rebuilds the pages with the current tab choice. A JSONException skips both
                    // the title and the rebuild, leaving the previous pages in place.
                    changeData(isOnline);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String errorContent, Throwable throwable) {
                rl_loading_progress.setVisibility(View.GONE);
                // A failure leaves bean and any pages from an earlier load untouched. Only the
                // overlay is hidden and a network toast shown.
                UIUtils.showToast(ManyCompareActivity.this, "网络似乎有问题");
            }
        });

    }

    private void showPopupWindow(View view) {
        // Builds a fresh popup on every tap. initDateList must run before the adapter is created,
        // so that date_list and getDate_list hold the same three days in the same order.
        View popuview = View.inflate(context, R.layout.datapopuwindow, null);
        final PopupWindow pop = new PopupWindow(popuview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lv_chose_time = (ListView) popuview.findViewById(R.id.lv_chose_time);
        initDateList();
        lv_chose_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both lists: date_list gives the label and getDate_list
                // gives the yyyy-MM-dd value sent to the server.
                data.setText(date_list.get(position));
                // Positions 0 (today), 1 (next day) and 2 (the day after) each log their own
                // analytics event.
                if (position == 0) {
                    EventUtils.setEvent(EventName.LABEL_ID_PAGE3, EventName.EVent_ID1);
                } else if (position == 1) {
                    EventUtils.setEvent(EventName.LABEL_ID_PAGE3, EventName.EVent_ID2);
                } else {
                    EventUtils.setEvent(EventName.LABEL_ID_PAGE3, EventName.EVent_ID3);
                }
                // Without a network only the label changes: time, URL and the pages keep the old
                // date, and the popup still closes.
                if (PhoneUtils.haveNetWork(context)) {
                    rl_loading_progress.setVisibility(View.VISIBLE);
                    getInfo(getDate_list.get(position), movieId, comparelist);
                    // time is updated after the request starts. getInfo receives the date as an
                    // argument, so this order does not change what is requested.
                    time = getDate_list.get(position);
                    URL = "http://www.cinema-compare.example/tortero/index.html?movie=" + movieId + "&cinema=" + comparelist.get(vp_multi_cinema.getCurrentItem()).id + "&date=" + time;
                }
                pop.dismiss();
            }
        });
        adapter = new ShowTimePopuAdapter(date_list, context);
        lv_chose_time.setAdapter(adapter);
        pop.setTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes touches on to the popup, so item clicks are handled
                // normally.
                return false;
            }
        });
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.cinema_checked_bg));
        // Anchored under the chose_time bar rather than the clicked view passed in.
        pop.showAsDropDown(chose_time, 0, 0);

    }

    private String formatTime(String str) {
        // Splits on '-' and keeps parts 1 and 2, so a three-part x-MM-dd value becomes MM月dd日. A
        // value with fewer parts falls back to the time field, not to the argument. The result is
        // also left in timeStr and builder.
        String[] split = str.split("-");
        if (split.length > 2) {
            builder = new StringBuilder();
            builder.append(split[1]);
            builder.append("月");
            builder.append(split[2]);
            builder.append("日");
            timeStr = builder.toString();
        } else {
            timeStr = time;
        }
        return timeStr;
    }

    public void initDateList() {
        date_list = new ArrayList<String>();
        // getDate_list is cleared in place while date_list is replaced by a new list, so an
        // adapter from an earlier popup keeps its old label list.
        getDate_list.clear();
        SimpleDateFormat formatter;
        Long time = null;
        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        CurrentTime = formatter.format(new Date());
        getDate_list.add(CurrentTime);
        date_list.add(formatTime(CurrentTime));
        try {
            // Parsing the formatted string back gives midnight of today, so the added days start
            // from the calendar day rather than the current clock time.
            Date dateTime = formatter.parse(CurrentTime);
            time = dateTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Adds 86,400,000 ms (24 × 60 × 60 × 1000, which fits in an int) twice, giving the next
        // day and the day after. With today that makes three entries.
        for (int i = 1; i < 3; i++) {
            time = time + (24 * 60 * 60 * 1000);
            nextDay = formatter.format(new Date(time));
            getDate_list.add(nextDay);
            date_list.add(formatTime(nextDay));
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab changes before the first successful response are ignored. isOnline is not updated in
        // that case, so the first load uses the online list.
        if (bean != null) {
            switch (checkedId) {
                case R.id.rb_choose_online:
                    isOnline = true;
                    break;
                case R.id.rb_choose_groupon ://团购
                    isOnline = false;
                    break;
            }
            changeData(isOnline);
        }
    }


    /**
     * Each page Bundle carries the cinema info, channelMap, the tab flag, and either the session
     * list or the group-buy list. setFragments receives the whole list, so the pager reflects the
     * new tab or date.
     */
    private void changeData(boolean isOnline) {
        bundleList.clear();
        int cinemaSize = bean.cinema_list.size();
        for (int i = 0; i < cinemaSize; i++) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("manygroupinfo", bean.cinema_list.get(i).cinema_info);
            bundle.putSerializable("channelmap", channelMap);
            bundle.putBoolean("isOnline", isOnline);
            if(isOnline){
                bundle.putSerializable("manygrouplist", bean.cinema_list.get(i).filmsession_list);
            }else{
                bundle.putSerializable("manygrouplist", bean.cinema_list.get(i).groupon_list);
            }
            bundleList.add(bundle);
        }
        mcAdapter.setFragments(bundleList);
        if (isFirst) {
            isFirst = false;
        }
    }

    /**
     * Takes a group-buy list and the tapped index. The deal's ckey must be present in channelMap,
     * because the channel fields are copied from that entry.
     */
    public void showDialogGroupOn(final ArrayList<GrouponBean> list, final int position) {
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.go_to_other_dialog_view);
        // 弹框与否都带上渠道的名称、包名和下载地址
        final GrouponBean bean = list.get(position);
        ChannelBean channel = channelMap.get(bean.ckey);
        bean.android_apk_url = channel.android_apk_url;
        bean.android_package_name = channel.android_package_name;
        bean.cname = channel.name;
        Button go_to_other = (Button) dialog.findViewById(R.id.go_to_other);
        go_to_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherActivity.class);
                intent.putExtra("groupon_list", bean);
                context.startActivity(intent);
                // showCount only grows when the user confirms through the dialog. The confirm that
                // brings it to 3 turns isShowDialog off, and after that deals open OtherActivity
                // directly without the dialog.
                MainApplication.showCount++;
                if (MainApplication.showCount < 3) {
                    MainApplication.isShowDialog = true;
                } else {
                    MainApplication.isShowDialog = false;
                }
                dialog.dismiss();
            }
        });
        // With isShowDialog off, OtherActivity starts at once with the same enriched bean.
        if (MainApplication.isShowDialog)
            dialog.show();
        else {
            Intent intent = new Intent(context, OtherActivity.class);
            intent.putExtra("groupon_list", bean);
            context.startActivity(intent);
        }
    }

    /**
     * Uses the same confirm-then-open flow as showDialogGroupOn. It passes a channel carrying one
     * session's link and price under the compare_list extra, which OtherActivity checks after
     * groupon_list.
     */
    public void showDialogSeat(final PriceResultBean.SessionChannel sc) {
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.go_to_other_dialog_view);
        // The ChannelBean stored in channelMap is itself given this session's link and price. They
        // stay on that map entry until another session of the same channel is chosen.
        final ChannelBean bean = channelMap.get(sc.ckey);
        bean.outer_h5_url = sc.outer_h5_url;
        bean.price = sc.price;
        Button go_to_other = (Button) dialog.findViewById(R.id.go_to_other);
        go_to_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherActivity.class);
                intent.putExtra("compare_list", bean);
                context.startActivity(intent);
                MainApplication.showCount++;
                if (MainApplication.showCount < 3) {
                    MainApplication.isShowDialog = true;
                } else {
                    MainApplication.isShowDialog = false;
                }
                dialog.dismiss();
            }
        });
        if (MainApplication.isShowDialog)
            dialog.show();
        else {
            Intent intent = new Intent(context, OtherActivity.class);
            intent.putExtra("compare_list", bean);
            context.startActivity(intent);
        }
    }

    public String getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(String selectTime) {
        this.selectTime = selectTime;
    }

}

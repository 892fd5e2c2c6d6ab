/*
 * Shows the films now playing in a grid, loads further pages as the user scrolls to the end, and
 * hands the list back to the caller. The starting list comes from the intent, either a list
 * returned earlier under "resultsto" or the first page inside filmBean, and the entry at curr is
 * marked selected. Scrolling to the last item calls getFilm for the next page, guarded by loading
 * and haveMore, and each page is appended to result. Back and a tap on a film both return result
 * code 1 with the whole list, so pages loaded here are kept; a tap also returns the chosen film
 * and its position.
 */
package com.tortero.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.adapter.FilmAdapter;
import com.tortero.bean.Film;
import com.tortero.custom.ResponseHandler;
import com.tortero.utils.JsonUtils;
import com.tortero.utils.RequestManager;
import com.tortero.utils.RequstBuilder;
import com.tortero.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FilmListActivity extends BaseActivity implements
        View.OnClickListener {
    private Context context;

    private LinearLayout bt_title_back;

    private TextView iv_title_name;

    private Film filmBean;

    /**
     * Backs the grid and is returned to the caller; later pages are appended to it in place.
     */
    private ArrayList<Film.Result> result;

    private GridView gv_filmlist;

    private FilmAdapter adapter;

    private AdapterView.OnItemClickListener listener;

    /**
     * Starts at 1, so the first scroll-triggered request asks for page 2.
     */
    private int page = 1;

    // 正在请求下一页，回来之前不再请求
    private boolean loading;

    private Boolean haveMore;

    /**
     * Next-page link, read from filmBean only when "resultsto" is absent; otherwise it stays null.
     */
    private String next;

    private DisplayImageOptions options;

    private String cityId;

    /**
     * Index of the selected film; defaults to 0 and must be a valid index into result, as initData
     * marks that entry.
     */
    private int curr;

    @Override
    public int setContentView() {
        return R.layout.activity_filmlist;
    }

    @Override
    public void initView() {
        bt_title_back = (LinearLayout) findViewById(R.id.bt_title_back);
        iv_title_name = (TextView) findViewById(R.id.iv_title_name);
        gv_filmlist = (GridView) findViewById(R.id.gv_film_list);

    }

    @Override
    public void initData() {

        context = this;
        listener = new MyListener();
        filmBean = (Film) getIntent().getSerializableExtra("filmBean");
        result = (ArrayList<Film.Result>) getIntent().getSerializableExtra(
                "resultsto");
        cityId = getIntent().getStringExtra("cityId");
        curr = getIntent().getIntExtra("curresult", 0);

        // When "resultsto" is absent, filmBean must be in the intent; it is also read below for
        // its count in either case.
        if (result == null) {
            result = filmBean.results;
            next = filmBean.next;
        }

        // Every flag is cleared before curr is marked, so exactly one film starts selected.
        for (int i = 0; i < result.size(); i++) {
            result.get(i).isSelected = false;
        }
        result.get(curr).isSelected = true;

        // For example, with next empty and count 20 against 20 loaded films, haveMore is false;
        // with 10 of 20 loaded, or any next link, it is true.
        if (TextUtils.isEmpty(next) && filmBean.count == result.size()) {
            haveMore = false;
        } else {
            haveMore = true;
        }

        initTitle();

        // Placeholder, empty and failure images, memory and disk caching, and RGB_565 bitmaps,
        // which use two bytes a pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.deafult_picture)
                .showImageForEmptyUri(R.drawable.deafult_picture)
                .showImageOnFail(R.drawable.failure_picture).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        adapter = new FilmAdapter(context, result, options);
        gv_filmlist.setAdapter(adapter);
        gv_filmlist.setOnItemClickListener(listener);
        gv_filmlist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once scrolling stops at the last item
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == result.size() - 1) {
                    if (haveMore) {
                        if (loading) {
                            return;
                        }
                        loading = true;
                        // The page number moves before the request; onFailure moves it back.
                        page += 1;
                        getFilm(cityId, page);
                    } else {
                        UIUtils.showToast(FilmListActivity.this, "已经加载到最后");
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    public void getFilm(String cityIds, final int page) {
        RequestManager requestManager = RequestManager.getInstance();
        requestManager.requestForGet("http://api.cinema.example/tortero_api/fs/movielist/",
                RequstBuilder.getMoreMovieList(cityIds, page),
                new ResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Cleared first, so any answer lets the next scroll request again.
                        loading = false;
                        if (!TextUtils.isEmpty(content)) {
                            filmBean = JsonUtils.jsonToBean(content, Film.class);
                        }
                        // A page without results adds nothing, but haveMore is still updated
                        // below.
                        if (filmBean != null && filmBean.results != null && filmBean.results.size() > 0) {
                            result.addAll(filmBean.results);
                            adapter.setData(result);
                            adapter.notifyDataSetChanged();
                        }

                        // After a load, only the presence of a next link decides whether more
                        // pages follow; an unreadable answer has none.
                        if (filmBean == null || TextUtils.isEmpty(filmBean.next)) {
                            haveMore = false;
                        } else {
                            haveMore = true;
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg,
                                          Throwable throwable) {
                        // Cleared so that the next scroll to the end can retry.
                        loading = false;
                        // 这一页没拿到，下次滚到底再请求它
                        FilmListActivity.this.page = page - 1;
                        UIUtils.showToast(FilmListActivity.this, "网络似乎有问题");
                    }

                });
    }

    private void initTitle() {
        iv_title_name.setText("正在上映");
        bt_title_back.setVisibility(View.VISIBLE);
        bt_title_back.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller gets
        // the whole list and the original curr.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("results", result);
        intent.putExtra("curr", curr);
        setResult(1, intent);
        super.onBackPressed();
        // Applied right after the finish so this animation replaces the default exit one.
        overridePendingTransition(R.anim.in_other, R.anim.out_other);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_title_back:
                onBackPressed();
                break;

            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FilmListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FilmListActivity");
        MobclickAgent.onPause(this);
    }

    private class MyListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Film.Result must be serializable to travel as an extra, as must the list.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("film", result.get(position));
            intent.putExtra("curr", position);
            intent.putExtra("results", result);
            // Returns the chosen film, its position and the full list. This calls finish() rather
            // than onBackPressed(), which would replace this result with one lacking "film".
            setResult(1, intent);
            finish();
            overridePendingTransition(
                    R.anim.in_other, R.anim.out_other);
        }

    }

}

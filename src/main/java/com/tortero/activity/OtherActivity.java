/*
 * Opens an offer picked elsewhere in one of four ways: a channel's mobile web page in an in-app
 * WebView, the channel's installed app, a download prompt for that app, or a plain URL passed
 * under AD_URL. init picks the source by which extra arrived, checking groupon_list first, then
 * compare_list, then the AD_URL string. It sets fromCode to route the rest of the work.
 * MyWebViewClient keeps navigation inside the WebView and hides both loading overlays once a page
 * finishes.
 */
package com.tortero.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.bean.ChannelBean;
import com.tortero.bean.GrouponBean;
import com.tortero.engin.AppInfoProvider;
import com.tortero.utils.L;
import com.umeng.analytics.MobclickAgent;

public class OtherActivity extends BaseActivity implements View.OnClickListener {

    private WebView wv_other_h5url;
    private TextView tv_show_name;
    private WebSettings webSetting;
    private GrouponBean infoGroup;
    private ChannelBean infoChannel;
    private String android_package_name;
    /**
     * Routing codes set by init: FROM_COMPARE for a deal or channel bean, FROM_FIRST for a bare
     * URL.
     */
    private static final int FROM_COMPARE = 1;
    private static final int FROM_FIRST = 2;
    private int fromCode;
    private String url;

    public static final String AD_URL = "AD_URL";
    private ImageView bt_back;
    private Button bt_title;
    private String outer_h5_url, android_apk_url, name;
    private RelativeLayout rl_go_to_loading, rl_loading_progress;

    @Override
    public int setContentView() {
        return R.layout.activity_other;
    }

    @Override
    public void initView() {
        wv_other_h5url = (WebView) findViewById(R.id.wv_other_h5url);
        tv_show_name = (TextView) findViewById(R.id.tv_show_name);
        bt_back = (ImageView) findViewById(R.id.bt_back);
        bt_title = (Button) findViewById(R.id.bt_title);
        rl_go_to_loading = (RelativeLayout) findViewById(R.id.rl_go_to_loading);
        rl_loading_progress = (RelativeLayout) findViewById(R.id.rl_loading_progress);
        webSetting = wv_other_h5url.getSettings();
        bt_back.setOnClickListener(this);
        bt_title.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {
        infoGroup = (GrouponBean) getIntent().getSerializableExtra("groupon_list");
        infoChannel = (ChannelBean) getIntent().getSerializableExtra("compare_list");
        // Script, DOM storage and geolocation are turned on and the client is set before init
        // runs, so the first loadUrl already uses them.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        wv_other_h5url.setWebViewClient(new MyWebViewClient());
        webSetting.setGeolocationEnabled(true);
        init();
    }

    private void init() {
        url = getIntent().getStringExtra(AD_URL);

        // A group-buy bean takes precedence when both beans are present.
        if (infoGroup != null) {
            outer_h5_url = infoGroup.outer_h5_url;
            android_apk_url = infoGroup.android_apk_url;
            android_package_name = infoGroup.android_package_name;
            name = infoGroup.cname;
            fromCode = FROM_COMPARE;
            // Compare entries keep the "going to" screen (rl_go_to_loading) up and hide the
            // spinner. The ad path below does the opposite.
            rl_loading_progress.setVisibility(View.GONE);
        } else if (infoChannel != null) {
            outer_h5_url = infoChannel.outer_h5_url;
            android_apk_url = infoChannel.android_apk_url;
            name = infoChannel.name;
            fromCode = FROM_COMPARE;
            android_package_name = infoChannel.android_package_name;
            rl_loading_progress.setVisibility(View.GONE);
        } else if (AD_URL != null) {
            outer_h5_url = url;
            rl_go_to_loading.setVisibility(View.GONE);
            fromCode = FROM_FIRST;

        }
        if (fromCode == FROM_COMPARE) {
            tv_show_name.setText("正在前往" + name + "...");
            // 如果url不为空，说明跳到第三方的页面
            if (!TextUtils.isEmpty(outer_h5_url)) {
                L.e("outer_h5_url:" + outer_h5_url);
                wv_other_h5url.loadUrl(outer_h5_url);
                L.e("正在打开-->" + outer_h5_url);
            } else {
                // With no web link, an installed app is launched and this screen is closed.
                // Otherwise the user is asked whether to download the apk.
                if (AppInfoProvider.isApp(android_package_name, this)) {
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(android_package_name);
                    mContext.startActivity(intent);
                    finish();
                } else {
                    showConfirmUpdateDialog(android_apk_url);
                }
            }
        }
        if (fromCode == FROM_FIRST) {
            if (!TextUtils.isEmpty(outer_h5_url)) {
                L.e("FROM_FIRST :" + outer_h5_url);
                wv_other_h5url.loadUrl(outer_h5_url);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
            case R.id.bt_title:
                finish();
                break;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in the same WebView and returns true, so pages never leave for an
            // external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides both overlays because each path leaves a different one visible.
            rl_go_to_loading.setVisibility(View.GONE);
            rl_loading_progress.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and resume/pause calls are paired so Umeng analytics counts time spent on
        // this screen.
        MobclickAgent.onPageStart("OtherActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OtherActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 提示下载客户端
     */
    public void showConfirmUpdateDialog(final String url) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        adb.setTitle("是否下载客户端");
        // Either choice closes this activity. The positive button first opens the download link.
        adb.setPositiveButton("立刻下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // 下载客户端
                downLoad(url);
                finish();

            }
        });

        adb.setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        adb.show();

    }

    /**
     * 用浏览器打开下载地址
     */
    public void downLoad(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Names the stock browser activity so the link opens there when that component exists.
        // Clearing the component below lets the system choose any app that handles ACTION_VIEW for
        // the URL.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        // 没有自带浏览器时交给能打开下载地址的应用
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setComponent(null);
        }
        mContext.startActivity(intent);
    }

}

/*
 * Renders a feedback conversation in which each FeedbackBean is either a user entry or a system
 * entry. An entry holds a text message or, for user entries, an image URL. getView first sets
 * visibility from the entry's user state, then adjusts it and fills in content by type. Images
 * load through the shared ImageLoader with the application's display options and a first-display
 * animation listener. setData only swaps the list, so the caller triggers the redraw.
 */
package com.tortero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.application.MainApplication;
import com.tortero.bean.FeedbackBean;
import com.tortero.emnu.FeedBackType;
import com.tortero.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    private Context context;
    private List<FeedbackBean> list;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * One listener instance is shared by the image request of every row.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public FeedbackAdapter(Context context, List<FeedbackBean> list) {
        this.context = context;
        this.list = list;
        options = MainApplication.getOptions();
        imageLoader = ImageLoader.getInstance();
    }

    public void setData(List<FeedbackBean> list) {
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (null == convertView) {
            holdView = new HoldView();
            // All three views live in one feedback_list_item layout, and each bind hides the ones
            // the entry does not use, so leftover views of a recycled row are hidden.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.feedback_list_item, null);
            holdView.systemTextView = (TextView) convertView
                    .findViewById(R.id.feedback_isSystem_text);
            holdView.userTextView = (TextView) convertView
                    .findViewById(R.id.feedback_isUser_text);
            holdView.userImageView = (ImageView) convertView
                    .findViewById(R.id.feedback_isUser_image);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }

        FeedbackBean feedbackBean = list.get(position);

        // This first pass covers every entry, including combinations the branches below do not
        // match. A system entry of IMAGE type, for example, keeps only this pass's visibility,
        // since no later branch applies to it.
        if (feedbackBean.isUserState()) {
            holdView.userImageView.setVisibility(View.VISIBLE);
            holdView.userTextView.setVisibility(View.VISIBLE);
            holdView.systemTextView.setVisibility(View.GONE);
        } else {
            holdView.userImageView.setVisibility(View.GONE);
            holdView.userTextView.setVisibility(View.GONE);
            holdView.systemTextView.setVisibility(View.VISIBLE);
        }
        // The type is compared with the value field of each FeedBackType constant, so getType
        // returns the raw code rather than the enum.
        if (feedbackBean.getType() == FeedBackType.MESSAGE.value
                && feedbackBean.isUserState()) {
            holdView.userImageView.setVisibility(View.GONE);
            holdView.systemTextView.setVisibility(View.GONE);
            holdView.userTextView.setVisibility(View.VISIBLE);
            holdView.userTextView.setText(feedbackBean.getText());
        } else if (feedbackBean.getType() == FeedBackType.IMAGE.value
                && feedbackBean.isUserState()) {
            // For a user image, the text field holds the image URI passed to displayImage. The
            // user text view is hidden here, and the system text was already hidden by the first
            // pass.
            imageLoader.displayImage(feedbackBean.getText(),
                    holdView.userImageView, options, animateFirstListener);
            holdView.userImageView.setVisibility(View.VISIBLE);
            holdView.userTextView.setVisibility(View.GONE);
        } else if (feedbackBean.getType() == FeedBackType.MESSAGE.value
                && !feedbackBean.isUserState()) {
            holdView.systemTextView.setVisibility(View.VISIBLE);
            holdView.userImageView.setVisibility(View.GONE);
            holdView.userTextView.setVisibility(View.GONE);
            holdView.systemTextView.setText(feedbackBean.getText());
        }
        return convertView;
    }

    class HoldView {

        private TextView systemTextView;
        private TextView userTextView;
        private ImageView userImageView;

    }

}

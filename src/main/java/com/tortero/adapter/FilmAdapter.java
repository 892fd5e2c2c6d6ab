/*
 * Shows films as a poster and a title per row from a list of Film.Result, marking a film through
 * the poster view's selected state. Posters load asynchronously through the ImageLoader singleton
 * with display options supplied by the caller. setData replaces the list without redrawing, so the
 * caller must notify.
 */
package com.tortero.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortero.R;
import com.tortero.bean.Film;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FilmAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Film.Result> result;
    DisplayImageOptions options;

    public FilmAdapter(Context context, ArrayList<Film.Result> result,
            DisplayImageOptions options) {
        this.context = context;
        this.options = options;
        this.result = result;
    }

    public void setData(ArrayList<Film.Result> result) {
        this.result = result;
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.film_list_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.iv_filmpicture);
            holder.textView = (TextView) convertView
                    .findViewById(R.id.tv_filmname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the state so that a recycled row does not keep the selection of the
        // film it showed before.
        if (result.get(position).isSelected) {
            holder.imageView.setSelected(true);
        } else {
            holder.imageView.setSelected(false);
        }
        holder.textView.setText(result.get(position).title);
        // The vertical poster URL is loaded into the same view whose selected state was just set,
        // and passing null means no loading listener is attached.
        ImageLoader.getInstance().displayImage(
                result.get(position).vertical_poster, holder.imageView,
                options, null);
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}

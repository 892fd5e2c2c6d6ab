/*
 * Shows a list of bitmaps as pager pages, one ImageView per bitmap. instantiateItem builds the
 * view, adds it to the container and returns it as the page's key. isViewFromObject matches on
 * identity, and destroyItem removes that same view.
 */
package com.tortero.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 引导页，每张图片一页
 */
public class WelcomPagerAdapter extends PagerAdapter {
	private ArrayList<Bitmap> list;
	private Context context;

	public WelcomPagerAdapter(ArrayList<Bitmap> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so identity is enough to match
		// them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// FIT_XY stretches each image to fill the page without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(list.get(position));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

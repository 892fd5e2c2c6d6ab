/*
 * Pages price comparisons and builds each page from one Bundle. Bundles whose "isOnline" flag is
 * true become MoreCompareFragment pages and all others become ManyGroupOnFragment pages, each with
 * its bundle as arguments. setFragments swaps the bundle list and refreshes the pager.
 */
package com.tortero.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.tortero.fragment.ManyGroupOnFragment;
import com.tortero.fragment.MoreCompareFragment;
import com.tortero.utils.L;

import java.util.ArrayList;
import java.util.List;

public class ManyCompareAdapter extends FragmentStatePagerAdapter {

    private List<Bundle> bundleList = new ArrayList<Bundle>();

    public ManyCompareAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Bundle> bundleList) {
        this.bundleList = bundleList;
        this.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        // Because getCount equals the list size, every requested position is already in range and
        // the modulo leaves it unchanged. The list is not empty here, because an empty list gives
        // a count of zero.
        position %= bundleList.size();
        Fragment fragment = null;
        boolean isOnline = bundleList.get(position).getBoolean("isOnline");
        if (isOnline) {
            fragment = new MoreCompareFragment();
        } else {
            fragment = new ManyGroupOnFragment();
        }
        fragment.setArguments(bundleList.get(position));
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE whenever bundles exist makes the pager drop and recreate every
        // page on each notifyDataSetChanged, so setFragments rebuilds all pages from the new
        // bundles.
        return bundleList == null || bundleList.size() <= 0 ? POSITION_UNCHANGED
                : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return bundleList == null || bundleList.size() <= 0 ? 0 : bundleList
                .size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        L.i("Destroy Item");

    }

}

package com.fennetor.proton;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import java.util.ArrayList;

/**
 * Pages of a picker in the order they are added. FragmentPagerAdapter tags each page's fragment
 * "android:switcher:<pager id>:<position>", which is how the hosts find them again.
 */
public class ProtectionsTabsAdapter extends FragmentPagerAdapter
{
    private final Activity mContext;
    protected final ViewPager mViewPager;
    private final ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
    private final ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

    public ProtectionsTabsAdapter(Activity activity, FragmentManager fm, ViewPager pager)
    {
        super(fm);
        mContext = activity;
        mViewPager = pager;
        mViewPager.setAdapter(this);
    }

    /**
     * The tab is not used by the pickers, which show no tabs; they pass null.
     */
    public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args)
    {
        mClasses.add(clss);
        mArgs.add(args);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mClasses.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
    }
}

/*
 * Keeps the action bar tabs and the pager pages in step. Each addTab call appends a page and a tab
 * at the same index. A tab tap moves the pager, and a swipe moves the tab selection.
 */
package com.fennetor.proton;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * The protocol editor's pages, one action bar tab each. Every page gets its own copy of the
 * arguments with its measurement kind ("m_TypeID") and its position.
 */
public class ProtocolTabsAdapter extends ProtectionsTabsAdapter
        implements ActionBar.TabListener, ViewPager.OnPageChangeListener
{
    private final ActionBar mActionBar;

    public ProtocolTabsAdapter(AppCompatActivity activity, ViewPager pager)
    {
        super(activity, activity.getSupportFragmentManager(), pager);
        mActionBar = activity.getSupportActionBar();
        pager.addOnPageChangeListener(this);
    }

    public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args, long typeId)
    {
        // Copied, so one args bundle can be passed for several pages without the per-page kind and
        // position of one page overwriting another's.
        Bundle pageArgs = new Bundle(args);
        pageArgs.putLong("m_TypeID", typeId);
        // Read before the page is added, so the first page gets 0 and the second 1, matching the
        // tab's index.
        pageArgs.putInt("position", getCount());
        addTab(tab, clss, pageArgs);

        // The tab must be non-null here, unlike in the pickers' calls to the base method.
        tab.setTabListener(this);
        mActionBar.addTab(tab);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // The tab index equals the page index, because both lists grow in the same calls.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        mActionBar.setSelectedNavigationItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
}

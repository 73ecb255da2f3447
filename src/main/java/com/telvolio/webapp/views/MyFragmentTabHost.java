/*
 * TabHost that keeps one fragment per tab tag. Each fragment is created in addTab and added to the
 * container the first time its tab is selected. On each tab change it hides every other added
 * fragment and shows or adds the selected one in a single transaction, which it executes at once.
 * Only after that does it forward the tab id to the caller's listener. setup(context, manager,
 * containerId) must run before addTab, because addTab needs the context and tab changes need the
 * manager.
 */
package com.telvolio.webapp.views;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 每个Tab一个Fragment，切换时隐藏其它Fragment，保留各自的页面
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Insertion-ordered map from tab tag to fragment. A repeated tag replaces the earlier fragment
     * in the map.
     */
    private final Map<String, Fragment> fragments = new LinkedHashMap<>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    private OnTabChangeListener onTabChangeListener;

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        // super is called because the override below only stores the caller's listener. This host
        // must stay the real listener so that fragment switching happens before anything is
        // forwarded.
        super.setOnTabChangedListener(this);
    }

    /**
     * Stores the listener instead of installing it. Outside callers are then notified after the
     * switch rather than replacing the host as the listener.
     */
    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        onTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The fragment is put in the map before addTab because adding the first tab selects it and
        // fires onTabChanged, which must find it there.
        fragments.put(tabSpec.getTag(), Fragment.instantiate(context, clss.getName(), args));
        addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        FragmentTransaction ft = manager.beginTransaction();
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            Fragment fragment = entry.getValue();
            if (!entry.getKey().equals(tabId)) {
                if (fragment.isAdded()) {
                    ft.hide(fragment);
                }
            } else if (fragment.isAdded()) {
                ft.show(fragment);
            } else {
                // The tab id doubles as the fragment tag, so the fragment can later be found by
                // tag.
                ft.add(containerId, fragment, tabId);
            }
        }
        // commitAllowingStateLoss keeps a switch after state saving from throwing.
        // executePendingTransactions applies the switch at once, so the listener already sees the
        // new fragment.
        ft.commitAllowingStateLoss();
        manager.executePendingTransactions();
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }
}

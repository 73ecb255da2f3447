/*
 * Builds the left menu as a ListView of titles from left_menu_titles. A click posts the matching
 * URL from left_menu_urls on the default EventBus as a plain String, so subscribers receive the
 * URL itself.
 */
package com.telvolio.webapp.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvolio.kfajigq.R;

import de.greenrobot.event.EventBus;

/**
 * 左侧菜单：点击后由网页加载菜单的链接并关闭菜单
 */
public class MenuLeftFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arrays are index-aligned: row n shows titles[n] and posts urls[n], so urls must be
        // at least as long as titles or a click throws.
        final String[] urls = getResources().getStringArray(R.array.left_menu_urls);
        ListView menu = new ListView(getActivity());
        menu.setBackgroundColor(Color.WHITE);
        menu.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.left_menu_titles)));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posted as a bare String, the same event type as SplashFragment's "splashOk1", so
                // String subscribers must tell them apart by value.
                EventBus.getDefault().post(urls[position]);
            }
        });
        return menu;
    }
}

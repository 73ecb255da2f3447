/*
 * Callback for when the tab already selected in the bottom menu is selected again.
 */
package com.telvolio.webapp.fragment;

/**
 * 底部菜单再次选中当前页时回调
 */
public interface OnTabReselectListener {

    void onTabReselect();
}

/*
 * Bean wrapping a list of nested menu entries, each of which exposes only an integer id. All
 * fields are filled reflectively because there are no setters.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 导航栏弹出菜单配置
 */
public class NavMenuConfig {

    private List<NavigtionMenu> navigtionMenu;

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {

        private int id;

        public int getId() {
            return id;
        }
    }
}

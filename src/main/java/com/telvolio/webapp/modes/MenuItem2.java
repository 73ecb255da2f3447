/*
 * Read-only bean for one bottom-menu entry. There is no constructor or setter, so the fields hold
 * values only when filled reflectively, as Gson does. Otherwise they stay null or 0.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 底部菜单项：style 1 图标加文字，2 图标，3 文字；无 url 时按 btnFunction 执行功能
 */
public class MenuItem2 {

    private int style;
    private String name;
    private String title;
    private String url;
    private String btnFunction;
    private String iconNormal;
    private String iconPress;
    /**
     * Entries of the same type nested under this one, which makes an item a small tree. A list of
     * this type is what ActionMenuPopuWindow turns into popup rows.
     */
    private List<MenuItem2> bottomMenu;

    public int getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getBtnFunction() {
        return btnFunction;
    }

    public String getIconNormal() {
        return iconNormal;
    }

    public String getIconPress() {
        return iconPress;
    }

    public List<MenuItem2> getBottomMenu() {
        return bottomMenu;
    }
}

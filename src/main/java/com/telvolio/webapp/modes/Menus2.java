/*
 * Read-only bean for the whole bottom bar: shared sizes and colours plus the item list. All fields
 * are filled reflectively from JSON, since there are no setters.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 底部菜单配置，对应 assets/bottom.json
 */
public class Menus2 {

    /**
     * The height, colours and text size stay raw strings as read from the JSON. Turning them into
     * pixels or colour ints is left to the code that reads them.
     */
    private String viewHeight;
    private int defIndex;
    private String itemNormalColor;
    private String itemPressColor;
    private String itemTextSize;
    private String textNormalColor;
    private String textPressColor;
    /**
     * Items keep the order they have in the JSON, and each may carry its own sub-menu list.
     */
    private List<MenuItem2> items;

    public String getViewHeight() {
        return viewHeight;
    }

    public int getDefIndex() {
        return defIndex;
    }

    public String getItemNormalColor() {
        return itemNormalColor;
    }

    public String getItemPressColor() {
        return itemPressColor;
    }

    public String getItemTextSize() {
        return itemTextSize;
    }

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public String getTextPressColor() {
        return textPressColor;
    }

    public List<MenuItem2> getItems() {
        return items;
    }
}

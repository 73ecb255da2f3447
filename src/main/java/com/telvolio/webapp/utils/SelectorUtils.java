/*
 * Builds state-dependent drawables and colour lists in which the pressed and selected states share
 * the checked value and every other state falls back to the normal one. The colour overload and
 * the icon-name overload both go through one private builder. Icon names are first resolved to
 * mipmap ids.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 生成底部菜单选中、按下和普通状态的背景、图标和文字颜色
 */
public class SelectorUtils {

    /**
     * Single-state arrays shared by every drawable and colour list built here. Nothing here
     * modifies them after creation.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};

    public static StateListDrawable generatorDrawableState(int normalColor, int checkedColor) {
        return generatorDrawableState(new ColorDrawable(normalColor), new ColorDrawable(checkedColor));
    }

    public static StateListDrawable generatorDrawableState(Context context, String normalIcon, String checkedIcon) {
        // An unknown icon name resolves to id 0, and getDrawable rejects 0 with
        // Resources.NotFoundException.
        return generatorDrawableState(context.getDrawable(ResourcesUtil.getMipmapId(context, normalIcon)),
                context.getDrawable(ResourcesUtil.getMipmapId(context, checkedIcon)));
    }

    private static StateListDrawable generatorDrawableState(Drawable normal, Drawable checked) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable picks the first entry whose states match. The empty catch-all set must
        // therefore come last, or it would hide the pressed and selected entries.
        drawable.addState(PRESSED, checked);
        drawable.addState(SELECTED, checked);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static ColorStateList createColorStateList(int normalColor, int checkedColor) {
        // Rows pair with colours by index: pressed maps to checkedColor, selected maps to
        // checkedColor, and the empty set maps to normalColor. The first match wins, so a view
        // that is both pressed and selected still gets checkedColor.
        return new ColorStateList(new int[][]{PRESSED, SELECTED, {}}, new int[]{checkedColor, checkedColor, normalColor});
    }
}

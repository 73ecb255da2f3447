/*
 * Starts the app as the tests do, prints the bottom tab titles, the loaded page URL, the
 * navigation title and which bars are shown, then draws the window's decor view into a bitmap
 * saved as target/screen.png.
 */
package com.telvolio.webapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kfajigq.R;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * 在 Robolectric 中启动应用：打印主界面，截图保存到 target/screen.png。
 * mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void showMainScreen() throws Exception {
        start();

        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        StringBuilder names = new StringBuilder();
        // Titles come from each tab view's tab_title and are joined with " | ", leaving a trailing
        // separator.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title)).getText()).append(" | ");
        }
        View navLayout = pageView(R.id.navLayout);
        System.out.println("底部菜单: " + names);
        System.out.println("当前页面: " + lastUrl());
        System.out.println("导航标题: " + ((TextView) navLayout.findViewById(R.id.navTitle)).getText());
        System.out.println("导航栏显示: " + navLayout.isShown() + ", 底部菜单显示: " + activity.findViewById(android.R.id.tabhost).isShown()
                + ", 版权按钮显示: " + activity.findViewById(R.id.copyright).isShown());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must be laid out already;
        // a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图: target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}

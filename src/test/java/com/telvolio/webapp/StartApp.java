package com.telvolio.webapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kfajigq.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.fragment.WebFragmentFixup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * 在 Robolectric 中启动应用：打印主界面，截图保存到 target/screen.png。
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivityFixup activity = Robolectric.buildActivity(MainActivityFixup.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title)).getText()).append(" | ");
        }
        WebFragmentFixup page = (WebFragmentFixup) activity.getCurrentFragment();
        View navLayout = page.getView().findViewById(R.id.navLayout);
        System.out.println("底部菜单: " + names);
        System.out.println("当前页面: " + shadowOf((android.webkit.WebView) page.getBrowser().getView()).getLastLoadedUrl());
        System.out.println("导航标题: " + ((TextView) navLayout.findViewById(R.id.navTitle)).getText());
        System.out.println("导航栏显示: " + navLayout.isShown() + ", 底部菜单显示: " + activity.findViewById(android.R.id.tabhost).isShown()
                + ", 版权按钮显示: " + activity.findViewById(R.id.copyright).isShown());

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图: target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}

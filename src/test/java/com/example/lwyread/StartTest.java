/*
 * Checks MainActivity's first start. A device id is stored and survives a second start, the
 * FirstTime flag is cleared, and the three-tab host opens on the online tab. The selected tab's
 * title is coloured #1195db and the others gray, which titleColor reads from each tab's
 * tv_tabItem_title view.
 */
package com.example.lwyread;

import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.lwyread.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTestCase {

    private static int titleColor(TabWidget tabs, int i) {
        return ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_tabItem_title)).getCurrentTextColor();
    }

    @Test
    public void startStoresDeviceIdOnceAndOpensOnlineTab() {
        MainActivity main = startApp();
        String deviceId = Global.getmIniApp(app).getString("DeviceId", null);
        assertNotNull(deviceId);
        assertFalse(Global.getmIniApp(app).getBoolean("FirstTime", true));

        FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        TabWidget tabs = host.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        // Of the three tabs, index 1 is the online tab, selected on start.
        assertEquals(1, host.getCurrentTab());
        assertEquals("在线翻译", text(main, R.id.tv_common_title));
        assertEquals(Color.parseColor("#1195db"), titleColor(tabs, 1));
        assertEquals(Color.GRAY, titleColor(tabs, 0));

        host.setCurrentTab(2);
        // Lets the tab change finish before the title and colours are read.
        idle();
        assertEquals("设置", text(main, R.id.tv_common_title));
        assertEquals(Color.parseColor("#1195db"), titleColor(tabs, 2));
        assertEquals(Color.GRAY, titleColor(tabs, 1));

        // Starting again must not replace the stored id.
        startApp();
        assertEquals(deviceId, Global.getmIniApp(app).getString("DeviceId", null));
    }
}

package com.example.lwyread;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadows keep their tabs apart from the TabWidget, where MainActivity looks
 * for them; these empty shadows (named in robolectric.properties) take their place, so the real TabHost
 * and TabSpec run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

/*
 * Reads its intent extras, turns the int kinds into AdListType values, and builds either a tab
 * view or a single list. Both are wired to close the activity when the wall closes.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.os.Bundle;

/**
 * The full-screen offer wall: one list for one kind, tabs for several. Its extras: the title,
 * the kinds (AdListType values), the look (TnkLayout) and the app to open at once (app_id).
 */
public class AdWallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("extra_adwall_title");
        int[] values = getIntent().getIntArrayExtra("extra_adlist_type");
        TnkLayout layout = (TnkLayout) getIntent().getSerializableExtra("extra_adlist_layout");
        if (layout == null) layout = TemplateLayoutUtils.getBlueTabStyle_01();
        long appId = getIntent().getLongExtra("app_id", 0);
        // Missing or empty kinds give a single ALL list; otherwise each int is an ordinal for
        // AdListType.of, so {0, 1} gives ALL and CPS tabs, and an out-of-range int throws.
        AdListType[] types = new AdListType[values == null || values.length == 0 ? 1 : values.length];
        for (int i = 0; i < types.length; i++) types[i] = values == null || values.length == 0 ? AdListType.ALL : AdListType.of(values[i]);

        // The close type is ignored: any close of the wall finishes this activity.
        TnkAdListener closeWithWall = new TnkAdListener() {
            @Override
            public void onClose(int type) {
                finish();
            }
        };
        // The tab view is set as the content and loaded here, while the single list is displayed
        // through its own show(this) instead of setContentView.
        if (types.length > 1) {
            AdListTabView tabs = AdListTabView.inflate(this, title, layout, types);
            tabs.setListener(closeWithWall);
            tabs.setPopupAppId(appId);
            setContentView(tabs);
            tabs.loadAdList();
        } else {
            AdListView list = AdListView.inflate(this, layout, false, types[0], 1);
            list.setTitle(title);
            list.setPopupAppId(appId);
            list.setListener(closeWithWall);
            list.show(this);
        }
    }
}

package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.os.Bundle;

import com.tnkfactory.ad.AdListType;
import com.tnkfactory.ad.AdListView;
import com.tnkfactory.ad.TemplateLayoutUtils;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkLayout;

/** The shopping (CPS) offer wall opened by the wall's search button, in the look it passes (extra_adlist_layout). */
public class RwdCpsSearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TnkLayout layout = (TnkLayout) getIntent().getSerializableExtra("extra_adlist_layout");
        AdListView list = AdListView.inflate(this, layout == null ? TemplateLayoutUtils.getBlueTabStyle_01() : layout, false, AdListType.CPS, 2);
        list.setCheckSearch(true);
        list.setListener(new TnkAdListener() {
            @Override
            public void onClose(int type) {
                finish();
            }
        });
        list.show(this);
    }
}

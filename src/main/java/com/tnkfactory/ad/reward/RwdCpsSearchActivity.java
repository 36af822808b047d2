/*
 * Builds the CPS search list in the passed layout, or in a default blue tab style, shows it, then
 * prompts for a search term. Each term starts a search at page 0, and the list's load-more
 * callback asks for the next page of the last term. Closing the list finishes the activity.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.tnkfactory.ad.AdListType;
import com.tnkfactory.ad.TemplateLayoutUtils;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkLayout;
import com.tnkfactory.ad.common.ListScrollListener;

/**
 * The shopping (CPS) search screen that the wall's search button opens, in the look it passes
 * (extra_adlist_layout): the shopping list (SearchAdView) and its search text, asked for when the
 * screen opens and each time the screen's own search button brings it back (onNewIntent).
 */
public class RwdCpsSearchActivity extends Activity {
    private SearchAdView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TnkLayout layout = (TnkLayout) getIntent().getSerializableExtra("extra_adlist_layout");
        list = new SearchAdView(this, layout == null ? TemplateLayoutUtils.getBlueTabStyle_01() : layout, false, AdListType.CPS, 2);
        list.setListener(new TnkAdListener() {
            @Override
            public void onClose(int type) {
                finish();
            }
        });
        list.setListener(new ListScrollListener() { // the "more" row: the next page of the same search
            @Override
            public void onLoadMore() {
                // Uses the keyword the list keeps, so paging continues the last search even if a
                // later prompt was cancelled.
                list.search(list.searchKeyword, list.getPageNum() + 1);
            }
            @Override
            public void onScrolled(int totalItemCount) { }
            @Override
            public void onScrollStateChanged(int scrollState) { }
        });
        list.show(this);
        askSearchText();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only prompts again: the new intent's extras are not read and getIntent still returns the
        // first intent, so the list keeps the layout it was built with.
        super.onNewIntent(intent);
        askSearchText();
    }

    private void askSearchText() {
        EditText text = new EditText(this);
        text.setSingleLine();
        new AlertDialog.Builder(this).setMessage("검색어를 입력해 주세요").setView(text)
                .setPositiveButton("검색", (dialog, which) -> list.search(text.getText().toString().trim(), 0))
                .setNegativeButton(AdConfig.getInstance().cancelText, null)
                .show();
    }
}

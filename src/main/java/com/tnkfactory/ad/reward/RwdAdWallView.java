/*
 * Builds a tabbed ad wall inside a RelativeLayout. It inflates the tab layout named by the given
 * TnkLayout, then creates one tab TextView and one AdListView per list type, and stores both in
 * maps under a shared generated tab id. currentListView is the shared state: the first list is
 * shown at build time, and each tab click swaps in that tab's list. The filter, style and search
 * buttons and the public API methods all act on this current list. The search button is shown for
 * CPS lists, and the filter button is hidden for them.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tnkfactory.ad.AdListType;
import com.tnkfactory.ad.AdListView;
import com.tnkfactory.ad.R;
import com.tnkfactory.ad.TemplateLayoutUtils;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkLayout;
import com.tnkfactory.ad.common.HelpDeskPopup;
import com.tnkfactory.ad.common.OnAdListStateListener;

import java.util.HashMap;
import java.util.Map;

public class RwdAdWallView extends RelativeLayout {

    /**
     * Template whose adwall settings supply every view id, color and drawable used here;
     * buildLayout changes its listLayout, so the search activity also receives that change.
     */
    private TnkLayout adListLayout;
    /**
     * List of the selected tab; the filter, style, search-visibility logic and the public API
     * methods all use it. It stays null if building stops before the first tab.
     */
    private AdListView currentListView = null;
    /**
     * Tabs and lists share the same keys, the generated tab ids, so a clicked tab finds its list
     * in listViews.
     */
    private HashMap<Integer, TextView> tabViews = new HashMap<>();
    private HashMap<Integer, AdListView> listViews = new HashMap<>();
    private ImageButton searchButton;

    private void buildLayout(Activity context, String title, TnkLayout layout, AdListType[] adListTypes) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(layout.adwall.tab.layout, this);
        searchButton = findViewById(layout.adwall.idSearch);

        TextView tvTitle = findViewById(layout.adwall.idTitle);
        View vwTop = findViewById(layout.adwall.idTitleBackground);
        final ViewGroup layoutTab = (LinearLayout) findViewById(layout.adwall.tab.idTab);
        final ViewGroup layoutList = findViewById(layout.adwall.tab.idList);

        // Tinting is wrapped so that a failure here does not stop the rest of the layout from
        // being built.
        try {
            if (searchButton != null) {
                Drawable background = searchButton.getBackground();

                // 검색 버튼 색상이 지정된 경우
                if (layout.adwall.bgSearchColor != 0 && background != null) {
                    try {
                        // mutate gives this button its own drawable state, so the SRC_IN tint
                        // (shape kept, color replaced) does not reach other views that share the
                        // same background.
                        background.mutate().setColorFilter(layout.adwall.bgSearchColor, PorterDuff.Mode.SRC_IN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                searchButton.setBackground(background);
            }
        } catch (Exception e) {}

        // Without both containers no tabs can be built, so the title, colors and buttons are left
        // as inflated.
        if (layoutTab == null || layoutList == null) {
            return;
        }

        if (tvTitle != null) {
            tvTitle.setText(Utils.isNull(title) ? "무료 포인트 받기" : title);

            // A color of 0 means unset, here and for the title background below, so the inflated
            // colors stay.
            if (layout.adwall.tcTitle != 0) {
                tvTitle.setTextColor(layout.adwall.tcTitle);
            }
        }

        if (vwTop != null && layout.adwall.bgTitleColor != 0) {
            vwTop.setBackgroundColor(layout.adwall.bgTitleColor);
        }

        // Ids accumulate across tabs: each tab adds 1 + code + 100 to the running total, so codes
        // 0 and then 2 give 900000101 and then 900000204. The id keys both maps and is also handed
        // to the list.
        int tabId = 900000000;
        boolean isFirst = true;
        for (AdListType adListType : adListTypes) {

            tabId += 1 + (adListType.getCode() + 100);

            int width = Utils.dip(layout.adwall.tab.tabButtonWidth);
            int height = Utils.dip(layout.adwall.tab.tabButtonHeight);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.rightMargin = 20;

            final TextView button = new TextView(context);
            button.setLayoutParams(params);
            button.setText(adListType.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, layout.adwall.tab.tabTextSize);
            button.setTypeface(null, Typeface.BOLD);
            button.setTextColor(layout.adwall.tab.tcTabNotSelect);
            button.setGravity(Gravity.CENTER);

            // Every tab starts unselected; the first one is restyled as selected just below.
            applyTabBackground(context, button, layout.adwall.tab.bgTabNotSelect, layout.adwall.tab.bgTabNotSelectColor);

            layoutTab.addView(button);

            tabViews.put(tabId, button);

            // Each list is inflated with the list-only layout; because layout is the same object
            // as adListLayout, this setting stays in place afterwards.
            layout.adwall.listLayout = R.layout.com_tnk_offerwall_layout_only_list;
            final AdListView listData = AdListView.inflate(context, layout, false, adListType, tabId);

            // Only the first type's list is attached at build time and becomes currentListView;
            // the others wait in listViews until their tab is clicked.
            if (isFirst) {
                currentListView = listData;

                layoutList.addView(listData);

                button.setTextColor(layout.adwall.tab.tcTabSelect);
                applyTabBackground(context, button, layout.adwall.tab.bgTabSelect, layout.adwall.tab.bgTabSelectColor);

                isFirst = false;
            }

            if (listData != null) {
                listViews.put(tabId, listData);
            }
        }

        // A click makes the tab's list current and shows the search button only for CPS. It then
        // attaches the state listener, swaps the list into the container and restyles the tabs,
        // filter and style buttons. The state listener is set only here, so the first list gets
        // one only after a tab click.
        for (Map.Entry<Integer, TextView> entry : tabViews.entrySet()) {
            entry.getValue().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    currentListView = listViews.get(entry.getKey());
                    if (searchButton != null) {
                        int visibility = (currentListView.getAdListType() == AdListType.CPS) ? View.VISIBLE : View.INVISIBLE;
                        searchButton.setVisibility(visibility);
                    }
                    currentListView.setListener(new OnAdListStateListener() {
                        @Override
                        public void onRefresh() {
                            currentListView.refreshList();
                        }

                        @Override
                        public void onAdCountChanged(int AdCount) {
                            // The search button ends up visible only when the current list is CPS
                            // and reports zero ads; any nonzero count hides it.
                            if (searchButton != null) {
                                int visibility = (currentListView.getAdListType() == AdListType.CPS) ? View.VISIBLE : View.INVISIBLE;
                                if (AdCount != 0) {
                                    if (searchButton == null) {
                                        return;
                                    }
                                    visibility = View.INVISIBLE;
                                }
                                searchButton.setVisibility(visibility);
                            }
                        }

                        @Override
                        public void onAdCountLoaded(int AddCount) {
                            AdListType adListType = currentListView.getAdListType();
                            if (adListType == AdListType.ALL) {
                            }
                        }
                    });
                    setListStyleBtnImage(context);

                    // The container holds one list at a time.
                    layoutList.removeAllViews();
                    layoutList.addView(currentListView);

                    updateTabSelection(context, entry.getKey());
                    setupFilterButton();
                }
            });
        }

        // These setups read currentListView, so they run after the first list has been chosen.
        setHelpBtn(context);
        setupFilterButton();
        setListStyleBtnImage(context);
        setStyleBtn(context);
        setCloseBtn(context);
        setSearchBtn(context);

        // Reads the first type, so adListTypes must hold at least one entry; any exception raised
        // here reaches the constructor's catch.
        if (adListTypes[0] == AdListType.CPS) {
            searchButton.setVisibility(VISIBLE);
        } else {
            searchButton.setVisibility(GONE);
        }
    }

    /**
     * 필터 버튼 설정
     */
    private void setupFilterButton() {
        View filterView = (Button) findViewById(adListLayout.adwall.idFilter);
        if (filterView != null) {
            // Filter visibility is the reverse of search: hidden for CPS and shown otherwise. This
            // runs again on each tab change, so the button follows the current list and its click
            // listener is replaced.
            filterView.setVisibility(currentListView.getAdListType() == AdListType.CPS ? View.INVISIBLE : View.VISIBLE);
            filterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentListView.showFilterPopup();
                }
            });
        }
    }

    /**
     * 헬프 버튼 설정
     */
    private void setHelpBtn(Activity activity) {
        View btnHelp = (Button) findViewById(adListLayout.adwall.idHelpdesk);
        if (btnHelp == null) {
            return;
        }

        // Sizes stay 0 unless the layout asks for the popup style; in that case they are derived
        // from the screen size.
        int helpPopupW = 0;
        int helpPopupH = 0;
        if(adListLayout.adwall.isHelpDeskPopupStyle) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int size[] = calculateHelpPopupSize(metrics.heightPixels, metrics.widthPixels);
            helpPopupW = size[0];
            helpPopupH = size[1];
        }

        // Copied into final locals so the click listener can capture them.
        final int helpPopupWidth = helpPopupW;
        final int helpPopupHeight = helpPopupH;
        btnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click adds a new popup view over the activity's content.
                HelpDeskPopup helpdeskView = new HelpDeskPopup(activity, helpPopupWidth, helpPopupHeight);
                ViewGroup.LayoutParams mainParam = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                activity.addContentView(helpdeskView, mainParam);
            }
        });
    }

    private void setCloseBtn(Activity activity) {
        View btnClose = (Button) findViewById(adListLayout.adwall.idClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * 리스트 스타일 버튼 설정
     */
    private void setStyleBtn(Activity activity) {
        View btnStyle = (Button) findViewById(adListLayout.adwall.idListStyle);
        if (btnStyle != null) {
            btnStyle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list switches its own style first, so the image refresh below reads the
                    // new style.
                    currentListView.styleButtonClick();
                    setListStyleBtnImage(activity);
                }
            });
        }
    }

    /**
     * 설정에 따른 버튼 이미지 설정
     */
    private void setListStyleBtnImage(Activity activity) {
        // Style 0 gets the feed image; any other value gets the icon image.
        int styleImage = currentListView.getAdWallStyle() == 0 ? adListLayout.adwall.bgListStyleFeed : adListLayout.adwall.bgListStyleIcon;

        Button btnStyle = (Button) findViewById(adListLayout.adwall.idListStyle);
        if (btnStyle != null) {
            btnStyle.setBackground(activity.getDrawable(styleImage));
        }
    }

    private void setSearchBtn(final Activity activity) {
        if (searchButton != null) {
            searchButton.setOnClickListener(v -> openSearchActivity(activity, v));
        }
    }

    /**
     * 검색 페이지 열기
     */
    private void openSearchActivity(final Activity activity, final View parent) {
        // The activity is started from the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK is set; the current layout template is passed under
        // extra_adlist_layout.
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, RwdCpsSearchActivity.class);
        intent.putExtra("extra_adlist_layout", adListLayout);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 탭 변경에 따른 배경색상 변경
     */
    private void updateTabSelection(Activity context, int selectedId) {
        // The tab whose key matches selectedId gets the selected colors, and every other tab gets
        // the unselected ones.
        for (Map.Entry<Integer, TextView> entry : tabViews.entrySet()) {
            TextView tabView = entry.getValue();
            // 선택하지 않은 상태
            if (selectedId != entry.getKey()) {
                entry.getValue().setTextColor(adListLayout.adwall.tab.tcTabNotSelect);
                applyTabBackground(context, tabView, adListLayout.adwall.tab.bgTabNotSelect, adListLayout.adwall.tab.bgTabNotSelectColor);
            }
            // 선택한 상태
            else {
                entry.getValue().setTextColor(adListLayout.adwall.tab.tcTabSelect);
                applyTabBackground(context, tabView, adListLayout.adwall.tab.bgTabSelect, adListLayout.adwall.tab.bgTabSelectColor);
            }
        }
    }

    /**
     * 탭 버튼 배경색 변경
     */
    private void applyTabBackground(Activity context, TextView tabView, int background, int backgroundColor) {
        // A positive drawable resource id wins; otherwise the tab gets a white rounded rectangle
        // with a 2 px border in backgroundColor.
        if (background > 0) {
            tabView.setBackground(context.getDrawable(background));
        } else {
            // The radius is 20 dp in pixels, e.g. 40 px at density 2.0; 35 px is used only if
            // reading the density throws.
            float cornerSize = 35.0f;
            try {
                float densityDpi = context.getResources().getDisplayMetrics().density;
                cornerSize = 10 * 2.0f * densityDpi;
            } catch (Exception ignored) {

            }
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(Color.WHITE);
            shape.setCornerRadius(cornerSize);
            shape.setStroke(2, backgroundColor);
            tabView.setBackground(shape);
        }
    }

    /**
     * 헬프 팝업 크기 설정
     * @param sh : height Pixel
     * @param sw : Width Pixel
     */
    private int[] calculateHelpPopupSize(float sh, float sw) {

        // Only indices 0 and 1 are filled, and setHelpBtn reads only those.
        int[] wh = new int[20];

        float sw_new = 0.0f;
        float sh_new = 0.0f;

        // Landscape 1920x1080 gives a width of 1584 and a height of 0.667 * 1584 = 1056.528, so
        // 1057. Portrait 1080x1920 gives 1024.92, so 1025, and 1.7 * 1024.92 = 1742.364, so 1742.
        if( sw > sh ) {
            sw_new = sw * 0.825f;
            sh_new = 0.667f * sw_new;
        } else {
            sw_new = sw * 0.949f;
            sh_new = 1.7f * sw_new;
        }

        // Adding 0.5 before the int cast rounds to the nearest pixel.
        wh[0] = (int)( sw_new + 0.5f );
        wh[1] = (int)( sh_new + 0.5f );

        return wh;
    }

    public RwdAdWallView(Activity activity, String title, TnkLayout layout, AdListType[] adListTypes) {
        super(activity);

        // A null template falls back to the blue tab style, so adListLayout is never null after
        // construction.
        if (layout == null) {
            layout = TemplateLayoutUtils.getBlueTabStyle_01();
        }

        adListLayout = layout;

        // Build errors are printed rather than thrown, so the view may be left partly built with
        // currentListView still null.
        try {
            buildLayout(activity, title, adListLayout, adListTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // API

    public void loadAdList() {
        // Like the other API methods, this acts only on the list shown at call time and does
        // nothing before a list exists.
        if (currentListView != null) {
            currentListView.loadAdList(null, 0);
        }
    }

    public void setListener(TnkAdListener listener) {
        if (currentListView != null) {
            // The listener goes only to the list that is current at call time.
            currentListView.setListener(listener);
        }
    }

    public void setPopupAppId(long appId) {
        // Ids of 0 or less are ignored.
        if (appId > 0 && currentListView != null) {
            currentListView.setPopupAppId(appId);
        }
    }
}

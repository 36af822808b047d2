/*
 * Shows the reward history screen: a bar with a back button and a title, above a scrolling column
 * of rows. The constructor builds the views and then sends request 9 with the user's app key, adid
 * and usn. The answer arrives in onNetResponseListener, which adds one row for each history entry,
 * a single empty-list row, or a failure row. addRow adds the title, plus a detail line only when
 * there is detail text.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * The user's reward history, opened from the customer-support dialog: each campaign credited to
 * the user with its reward and date, as the server lists them (request 9).
 */
public class HistoryDialog extends Dialog implements ApNetworkController.NetResponseListener {
    private final StringResources2 strings;
    private final LinearLayout rows;

    public HistoryDialog(Context context, int theme, boolean stripNewlines, StringResources2 strings, boolean fullScreen, int offerwallType) {
        super(context, theme);
        this.strings = strings;
        // The window is made full screen only when asked; otherwise it keeps the theme's own
        // flags.
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int pad = DisplayUtil.dpToPx(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#FCFCFC"));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.tpmn_back);
        back.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        // Back simply dismisses the dialog; nothing is cancelled or cleaned up here.
        back.setOnClickListener(v -> dismiss());
        bar.addView(back, new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 44), DisplayUtil.dpToPx(context, 44)));
        TextView title = new TextView(context);
        TextStyler.setStyledText(title, strings.rewardHistoryButtonText, 17, Color.parseColor("#212529"), null, 0, 1, TextUtils.TruncateAt.END, true);
        bar.addView(title);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 65)));
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(pad, pad / 2, pad, pad);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        // A height of 0 with weight 1 lets the scrolling list fill the space left under the 65 dp
        // bar.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The request is sent from the constructor. Any exception while building it is swallowed,
        // and then no response ever comes, so the list stays empty.
        try {
            AdRequestParams user = AdPopcornManager.getInstance(context).getSdkConfig();
            JSONObject params = new JSONObject();
            params.put("app_key", user.getAppKey());
            params.put("adid", user.getAdid());
            params.put("usn", user.getUsn());
            String url = AdPopcornManager.isTestMode ? "https://api-staging.example/ap/v1/sdk/media/rewardhistory"
                    : "https://api.example/ap/v1/sdk/media/rewardhistory";
            // Request code 9 is not checked in onNetResponseListener; every response to this
            // dialog is treated as the history.
            new ApNetworkController(context).requestWithJsonObject(9, url, params, this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onNetResponseListener(int requestCode, ApiResponse response) {
        try {
            JSONObject result = new JSONObject(response.getBody());
            // A false Result counts as an empty history and shows the empty message. A true Result
            // without RewardHistory throws and shows the failure row instead.
            JSONArray history = result.getBoolean("Result") ? result.getJSONArray("RewardHistory") : new JSONArray();
            for (int i = 0; i < history.length(); i++) {
                JSONObject item = history.getJSONObject(i);
                // Title and Reward are required, because getString and getLong throw when they are
                // missing; RewardUnit and Date fall back to empty. Reward 1500 with unit P shows
                // as "+1,500 P  " followed by the date.
                addRow(item.getString("Title"), "+" + new DecimalFormat("###,###").format(item.getLong("Reward")) + " "
                        + item.optString("RewardUnit") + "  " + item.optString("Date"));
            }
            if (history.length() == 0) {
                addRow(strings.rewardHistoryEmptyMessage, "");
            }
        } catch (Exception e) {
            // Rows added before a failing entry remain in place, and the failure row is added
            // below them.
            addRow(strings.requestFailedMessage, "");
        }
    }

    private void addRow(String title, String detail) {
        int pad = DisplayUtil.dpToPx(getContext(), 10);
        TextView titleView = new TextView(getContext());
        TextStyler.setStyledText(titleView, title, 14, Color.parseColor("#212529"), null, 0, 2, TextUtils.TruncateAt.END, false);
        titleView.setPadding(0, pad, 0, 0);
        rows.addView(titleView);
        // An empty detail adds only the title view, as the empty-list and failure rows do.
        if (detail.length() > 0) {
            TextView detailView = new TextView(getContext());
            TextStyler.setStyledText(detailView, detail, 12, Color.parseColor("#4268EC"), null, 0, 1, TextUtils.TruncateAt.END, false);
            rows.addView(detailView);
        }
    }
}

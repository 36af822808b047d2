/*
 * A full-screen Activity that plays one video campaign whose details all come from intent extras,
 * and overlays a close or countdown button and a bottom bar with the icon, text and action button.
 * While secondsToSkip is above 0 and the video has not ended, close and back do nothing, and a
 * one-second Handler loop counts the value down. The first prepare reports the impression.
 * Completion sets ended, shows the end card, sends the signed conversion request (code 12) whose
 * reply comes back to onNetResponseListener, and may open the redirect. Launches marked
 * fromVideoAPI tell the manager when the screen is destroyed, and all other launches tell it when
 * a reward succeeds.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.ApNetworkController;
import com.igaworks.adpopcorn.ApiResponse;
import com.igaworks.adpopcorn.AppIconView;
import com.igaworks.adpopcorn.DisplayUtil;
import com.igaworks.adpopcorn.FixedSizeVideoView;
import com.igaworks.adpopcorn.ImageLoader;
import com.igaworks.adpopcorn.NetworkUtil;
import com.igaworks.adpopcorn.StringResources2;
import com.igaworks.adpopcorn.TextStyler;

import org.json.JSONObject;

/**
 * The video ad player that the offerwall's video campaigns and AdPopcornManager.showVideoAd start,
 * with the campaign in the intent's extras. It plays videoURL, reports the impression once the
 * video starts, and lets the viewer close it after skipAllowSeconds. A video watched to its end is
 * reported for the reward (signed with the join auth) and leaves the campaign's landscape image;
 * the campaign's button reports the click and opens redirectURL, as the end does with AutoRedirect.
 */
public class ApVideoAdActivity extends Activity implements ApNetworkController.NetResponseListener {
    /**
     * Runs on the main looper because the countdown updates the close button directly; onDestroy
     * clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ApNetworkController network;
    private StringResources2 strings;
    private FixedSizeVideoView videoView;
    private TextView closeButton;
    /**
     * Starts from the skipAllowSeconds extra and counts down by one each second; 0 or below means
     * the viewer may close.
     */
    private int secondsToSkip;
    /**
     * Guards against a second impression report if the player prepares again.
     */
    private boolean impressionSent;
    /**
     * Set once, on the first completion; it also unlocks close and back and stops the countdown.
     */
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        strings = StringResources2.getInstance();
        network = new ApNetworkController(this);
        // A missing extra gives 0, so the ad can be closed right away.
        secondsToSkip = in.getIntExtra("skipAllowSeconds", 0);
        // init runs first because the video view is sized from the display width and height read
        // just after it.
        DisplayUtil.init(this);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new FixedSizeVideoView(this, DisplayUtil.getDisplayWidth(), DisplayUtil.getDisplayHeight());
        // Child order matters here: video at 0, close button at 1 and bar at 2. The end card is
        // later inserted at 1, so it covers the video but stays under the close button and the
        // bar.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int pad = DisplayUtil.dpToPx(this, 12);

        closeButton = new TextView(this);
        closeButton.setPadding(pad, pad / 2, pad, pad / 2);
        closeButton.setBackgroundColor(Color.parseColor("#99000000"));
        closeButton.setOnClickListener(v -> {
            // Taps during the countdown do nothing, which matches onBackPressed.
            if (ended || secondsToSkip <= 0) {
                finish();
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(Color.parseColor("#CC000000"));
        int iconSize = DisplayUtil.dpToPx(this, 40);
        AppIconView icon = new AppIconView(this, DisplayUtil.dpToPx(this, 8));
        bar.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        ImageLoader.load(this, in.getStringExtra("iconImageURL"), icon, iconSize, iconSize, null);
        TextView info = new TextView(this);
        String name = in.getStringExtra("campaignName");
        String condition = in.getStringExtra("campaignCondition");
        // The condition goes on a second line only when it is non-blank, and the text is capped at
        // two lines with an end ellipsis.
        TextStyler.setStyledText(info, name + (TextStyler.hasText(condition) ? "\n" + condition : ""), 13, Color.WHITE, null, 0, 2, TextUtils.TruncateAt.END, false);
        info.setPadding(pad, 0, pad, 0);
        bar.addView(info, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView action = new TextView(this);
        String clickAction = in.getStringExtra("clickAction");
        // A blank clickAction extra falls back to the standard participate text.
        TextStyler.setStyledText(action, TextStyler.hasText(clickAction) ? clickAction : strings.participateText, 14, Color.WHITE, null, 0, 1, TextUtils.TruncateAt.END, true);
        action.setPadding(pad, pad / 2, pad, pad / 2);
        action.setBackgroundColor(Color.parseColor("#4268EC"));
        action.setOnClickListener(v -> openCampaign());
        bar.addView(action);
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        videoView.setOnPreparedListener(player -> {
            videoView.start();
            // The flag is set before the report, so a later prepare never reports again.
            if (!impressionSent) {
                impressionSent = true;
                report(in.getStringExtra("videoImpressionURL"));
            }
        });
        videoView.setOnCompletionListener(player -> onVideoEnd(root));
        // Returning true marks the error as handled, so the completion listener is not called
        // afterwards; a failed video therefore never reaches onVideoEnd or the reward request.
        videoView.setOnErrorListener((player, what, extra) -> {
            Toast.makeText(this, strings.videoErrorMessage, Toast.LENGTH_LONG).show();
            finish();
            return true;
        });
        videoView.setVideoURI(Uri.parse(in.getStringExtra("videoURL")));
        // Starts the countdown at the same time the video begins loading, not when playback
        // starts.
        countDown();
    }

    /** The close button counts the seconds to skip down, then closes. */
    private void countDown() {
        // Ends the loop. For example, with 3 the button shows 3, 2 and 1 a second apart, then the
        // close text.
        if (ended || secondsToSkip <= 0) {
            closeButton.setText(strings.closeText);
            return;
        }
        closeButton.setText(String.valueOf(secondsToSkip));
        // Each pass posts only the next tick. Once ended is set, the next call returns without
        // posting, so calling countDown from onVideoEnd never starts a second loop.
        handler.postDelayed(() -> {
            secondsToSkip--;
            countDown();
        }, 1000);
    }

    private void onVideoEnd(FrameLayout root) {
        if (ended) {
            return;
        }
        // Setting ended before countDown makes that call show the close text at once.
        ended = true;
        countDown();
        ImageView endCard = new ImageView(this);
        endCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Inserted at index 1 for the layering described at the root; with size 0, 0 the image is
        // loaded without a fixed size.
        root.addView(endCard, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ImageLoader.load(this, getIntent().getStringExtra("landscapeImageURL"), endCard, 0, 0, null);
        // If building the request throws, no conversion request is sent, but the AutoRedirect step
        // below still runs.
        try {
            String auth = getIntent().getStringExtra("joinAuth");
            JSONObject params = new JSONObject();
            params.put("auth", auth);
            params.put("network", NetworkUtil.getNetworkType(this));
            // The signed text is the cKey extra and the signing key is the joinAuth extra, the
            // same auth that is sent as the auth field.
            params.put("sign", NetworkUtil.makeSign(getIntent().getStringExtra("cKey"), auth));
            // Test mode chooses the staging host; the path is the same on both hosts.
            String host = AdPopcornManager.isTestMode ? "https://api-staging.rewardads.example" : "https://api.rewardads.example";
            network.requestWithJsonObject(12, host + "/ap/v1/common/conversion/completevideocampaign", params, this);
        } catch (Exception ignored) {
        }
        // Auto redirect happens on every completion whatever the reward reply is, since that reply
        // arrives later through the network listener.
        if (getIntent().getBooleanExtra("AutoRedirect", false)) {
            openCampaign();
        }
    }

    /** Reports the click and opens the campaign's redirect (the store page, for an install). */
    private void openCampaign() {
        // The click is reported before the activity is opened, so it is sent even when no activity
        // can handle the URI.
        report(getIntent().getStringExtra("moreClickReportURL"));
        try {
            // A missing or unhandled redirect URI makes this throw, which ends in the failure
            // toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("redirectURL"))));
        } catch (Exception e) {
            Toast.makeText(this, strings.openUrlFailedMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void report(String url) {
        if (TextStyler.hasText(url)) {
            // Code 14 is sent fire-and-forget: the callback ignores the reply. A blank or null URL
            // sends nothing.
            network.requestWithStrings(14, url, "", (code, response) -> { });
        }
    }

    /** The reward of a video watched to its end. */
    @Override
    public void onNetResponseListener(int requestCode, ApiResponse response) {
        boolean rewarded = false;
        try {
            // Only the conversion request uses this listener, so requestCode is not checked. A
            // body that is not JSON or has no Result counts as not rewarded.
            rewarded = new JSONObject(response.getBody()).getBoolean("Result");
        } catch (Exception ignored) {
        }
        Toast.makeText(this, rewarded ? strings.rewardCompletedMessage : strings.requestFailedMessage, Toast.LENGTH_LONG).show();
        // Launches marked fromVideoAPI skip this notice; they are reported through
        // notifyVideoAdClosed in onDestroy instead.
        if (rewarded && !getIntent().getBooleanExtra("fromVideoAPI", false)) {
            AdPopcornManager.getInstance(this).notifyCompletedCampaign();
        }
    }

    @Override
    public void onBackPressed() {
        // During the countdown, back is swallowed, as a close tap is.
        if (ended || secondsToSkip <= 0) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending countdown tick so it cannot touch the button after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        // Sent on every destroy of a fromVideoAPI launch, whether or not the video ended or was
        // rewarded.
        if (getIntent().getBooleanExtra("fromVideoAPI", false)) {
            AdPopcornManager.getInstance(this).notifyVideoAdClosed();
        }
        super.onDestroy();
    }
}

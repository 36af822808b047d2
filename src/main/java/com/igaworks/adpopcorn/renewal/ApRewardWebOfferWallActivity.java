/*
 * Hosts the web-based offerwall. onCreate takes a page type and one string from the intent and
 * passes both to ApRewardWebOfferWallLayout. The back press is delegated to the layout, and
 * lifecycle events go to the layout and to AdPopcornManager. The "app_restart" bundle flag marks a
 * recreated instance, which skips the intent and controller setup and is finished in onResume.
 * Unlike the native activity, a layout is still built after a restart.
 */
package com.igaworks.adpopcorn.renewal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.igaworks.adpopcorn.AdLog;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.renewal.layout.web.ApRewardWebOfferWallLayout;

public class ApRewardWebOfferWallActivity extends Activity {
    private final String logTag = "ApRewardWebOfferWallActivity";
    private Context context;

    /**
     * Stays 0 after a restart because the intent is not read.
     */
    private int webPageType;
    private ApRewardWebOfferWallLayout webOfferWallLayout;

    private AdPopcornManager offerwallController;
    private boolean appRestarted = false;

    @Override
    public void onBackPressed() {
        try {

            // Only when the layout returns true does the activity close, notify the controller and
            // skip the animation. Otherwise the press has no effect here.
            if (webOfferWallLayout != null && webOfferWallLayout.onBackPressed()) {
                super.onBackPressed();

                if (offerwallController != null) {
                    offerwallController.notifyOfferWallClosed(null);
                }

                overridePendingTransition(0, 0);
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appRestarted = false;
        context = this;
        try {

            // Remains false after a restart, because the controller is not consulted.
            boolean isLandscape = false;

            if (savedInstanceState != null) {

                appRestarted = savedInstanceState.getBoolean("app_restart", false);
                AdLog.log(context, logTag, "savedInstanceState >> app_restart : " + appRestarted, 3);
            }

            // Page types other than 2 and 3 pass this empty string to the layout.
            String openInfo = "";
            if (!appRestarted) {

                Intent tIntent = getIntent();
                webPageType  = tIntent.getIntExtra("offerwallWebPageType", 0);
                // Type 2 carries a URL to open. Type 3 carries a bridge placement id instead.
                if(webPageType == 2){
                    openInfo = tIntent.getStringExtra("offerwallOpenURL");
                }
                else if(webPageType == 3){
                    openInfo = tIntent.getStringExtra("bridgePlacementId");
                }

                // 배경색 Transparent
                getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                offerwallController = AdPopcornManager.getInstance(context);
                AdPopcornManager.setCurrentActivity(this);
                isLandscape = offerwallController.isLandscape(this);
            }

            // Unlike the intent setup, the edge-to-edge choice runs on restarts too. It follows
            // the same API-30 and API-34 rules as the native offerwall.
            int apiLevel = Build.VERSION.SDK_INT;
            if(apiLevel >= Build.VERSION_CODES.R) {
                if (ApRewardStyle.enableEdgeToEdge) {
                    enableEdgeToEdge(true);
                }
                else if(apiLevel > Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                    enableEdgeToEdge(false);
                }
            }
            
            //자물쇠 계정 로그인 전 상태에서 공개된 장소에 있을때도 잠금 해제 화면에 보이도록
            boolean useFlagSpForLockscreen = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
            if (useFlagSpForLockscreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }

            // Built on every creation. After a restart it receives page type 0, an empty string
            // and portrait orientation.
            webOfferWallLayout = new ApRewardWebOfferWallLayout(this);
            webOfferWallLayout.setApOfferWallOrientation(isLandscape);
            webOfferWallLayout.setOfferwallActivity(this, ApRewardWebOfferWallActivity.this);
            webOfferWallLayout.initOfferwallLayout(webPageType, openInfo);
            setContentView(webOfferWallLayout);

        } catch (Exception ignored) {
            AdLog.log(context, logTag, "onCreate Exception", 3);
        } 
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            if (!appRestarted && offerwallController != null) {
                    // Skipped for a recreated instance, so only the instance that read the intent
                    // triggers the pending-reward load.
                    offerwallController.loadPendingRewardsIfEnabled(false);
            }

        } catch (Exception ignored) {
        } 
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Runs on every pause. After a restart offerwallController is null, and the resulting
            // exception is swallowed.
            offerwallController.flushPendingActions();

        } catch (Exception ignored) {
        } 
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // There is no return here, so the layout's onResume still runs after finish() is
            // requested.
            if (appRestarted) {

                finish();
            }

            if (webOfferWallLayout != null) {
                webOfferWallLayout.onResume();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putBoolean("app_restart", true);
        } catch (Exception ignored) {
        } 
    }


    /**
     * Enabling pads the root view with the status-bar top inset and the system-bar bottom inset,
     * and leaves the side padding at zero. Disabling restores fitting to system windows.
     */
    private void enableEdgeToEdge(boolean enable) {
        try {
            int apiLevel = Build.VERSION.SDK_INT;
            if(apiLevel >= 30) {
                AdLog.log(context, logTag, "enableEdgeToEdge : " +  enable, 3);
                Window window = getWindow();
                View rootView = window.getDecorView();


                if (enable) {

                    window.setDecorFitsSystemWindows(false);

                    rootView.setOnApplyWindowInsetsListener((v, insets) -> {

                        v.setPadding(0, insets.getInsets(WindowInsets.Type.statusBars()).top, 0, insets.getInsets(WindowInsets.Type.systemBars()).bottom);

                        return insets;

                    });

                } else {
                    window.setDecorFitsSystemWindows(true);
                }
            }
        } catch (Exception ignored) {

        }
    }
}

/*
 * Hosts the native offerwall. onCreate reads the intent extras, sets up the window and, based on
 * customMediaNo, builds either ApRewardOfferWallLayout or ApRewardCustomOfferWallLayout. Later
 * lifecycle callbacks are forwarded to whichever layout exists. An "app_restart" flag is saved in
 * onSaveInstanceState. When the activity is recreated, setup is skipped, onResume finishes the
 * activity and onDestroy skips the pending-reward load. Exceptions in each callback are caught and
 * dropped.
 */
package com.igaworks.adpopcorn.renewal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.igaworks.adpopcorn.renewal.layout.ApRewardOfferWallLayout;
import com.igaworks.adpopcorn.renewal.layout.custom.ApRewardCustomOfferWallLayout;
import com.igaworks.adpopcorn.style.APOfferwallTabInfo;

public class ApRewardOfferWallActivity extends Activity {
    private final String logTag = "ApRewardOfferWallActivity";
    private Context context;

    /**
     * Recomputed from offerwallController on creation and on each configuration change, then
     * pushed to the layout.
     */
    private boolean landscapeMode;

    private APOfferwallTabInfo tabInfo;
    private int offerwallType;

    private AdPopcornManager offerwallController;
    /**
     * At most one of these two layouts is set by onCreate. Lifecycle code tests them in this
     * order.
     */
    private ApRewardOfferWallLayout offerWallLayout;
    private ApRewardCustomOfferWallLayout customOfferWallLayout;
    private int customMediaNo;

    /**
     * True only when onCreate received a bundle carrying the flag written by onSaveInstanceState.
     */
    private boolean appRestarted ;


    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when the controller is told the
        // offerwall closed; (0, 0) suppresses the exit animation.
        super.onBackPressed();

        try {

            if (offerwallController != null) {
                offerwallController.notifyOfferWallClosed(null);
            }

            overridePendingTransition(0, 0);

        } catch (Exception ignored) {
        } 
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {

            if (offerWallLayout != null) {
                // Orientation is taken from offerwallController.isLandscape rather than from
                // newConfig, then the raw newConfig is also handed to the layout.
                landscapeMode = offerwallController.isLandscape(this);
                AdLog.log(context, logTag, "onConfigurationChanged landscapeMode : " + landscapeMode, 3);

                offerWallLayout.setApOfferWallOrientation(landscapeMode);
                offerWallLayout.onCustomConfigurationChanged(newConfig);
            } else if (customOfferWallLayout != null) {
                landscapeMode = offerwallController.isLandscape(this);
                AdLog.log(context, logTag, "onConfigurationChanged landscapeMode : " + landscapeMode, 3);

                customOfferWallLayout.setApOfferWallOrientation(landscapeMode);
                customOfferWallLayout.onCustomConfigurationChanged(newConfig);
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

            // Android supplies a bundle only when the activity is recreated, and
            // onSaveInstanceState always stores true.
            if (savedInstanceState != null) {

                appRestarted = savedInstanceState.getBoolean("app_restart", false);
                AdLog.log(context, logTag, "savedInstanceState >> app_restart : " + appRestarted, 3);
            }

            // On a restart none of this runs, so both layouts stay null and the lifecycle methods
            // forward nothing.
            if (!appRestarted) {

                Intent tIntent = getIntent();
                // Missing extras default to 0, which selects the default layout for customMediaNo.
                offerwallType = tIntent.getIntExtra("offerwallType", 0);
                tabInfo = (APOfferwallTabInfo) tIntent.getSerializableExtra("offerwallTabInfo");
                customMediaNo = tIntent.getIntExtra("offerwallCustomMediaNo", 0);

                // 배경색 Transparent
                getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

                int apiLevel = Build.VERSION.SDK_INT;
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                // On API 30+, edge-to-edge is enabled when the style flag is set. Otherwise, above
                // API 34 (UPSIDE_DOWN_CAKE) the decor is explicitly told to fit system windows. On
                // APIs 30 to 34 with the flag off, nothing changes.
                if(apiLevel >= Build.VERSION_CODES.R) {
                    if (ApRewardStyle.enableEdgeToEdge) {
                        enableEdgeToEdge(true);
                    }
                    else if(apiLevel > Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                        enableEdgeToEdge(false);
                    }
                }

                // The controller and current activity are set before either layout is built, and
                // the layouts query the orientation from the controller.
                offerwallController = AdPopcornManager.getInstance(context);
                AdPopcornManager.setCurrentActivity(this);
                landscapeMode = offerwallController.isLandscape(this);

                // customMediaNo 0 selects the default layout, and 4 and 5 take identical custom
                // steps that pass the number through. Any other value sets no content view.
                if (customMediaNo == 0) {

                    offerWallLayout = new ApRewardOfferWallLayout(context);
                    offerWallLayout.setApOfferWallOrientation(landscapeMode);
                    offerWallLayout.setTabOfferwallInfo(tabInfo);
                    offerWallLayout.setOfferwallType(offerwallType);
                    offerWallLayout.setOfferwallActivity(ApRewardOfferWallActivity.this);
                    // The layout is attached as the content view before the view mode is set and
                    // the layout is initialised.
                    setContentView(offerWallLayout);
                    offerWallLayout.setCustomViewMode(false);
                    offerWallLayout.initOfferwallLayout(false,false);

                }
                else if (customMediaNo == 4) {
                    customOfferWallLayout = new ApRewardCustomOfferWallLayout(context);
                    customOfferWallLayout.setCustomMediaNo(customMediaNo);
                    customOfferWallLayout.setApOfferWallOrientation(landscapeMode);
                    customOfferWallLayout.setTabOfferwallInfo(tabInfo);
                    customOfferWallLayout.setOfferwallType(offerwallType);
                    customOfferWallLayout.setOfferwallActivity(ApRewardOfferWallActivity.this);
                    setContentView(customOfferWallLayout);
                    customOfferWallLayout.setCustomViewMode(false);
                    customOfferWallLayout.initOfferwallLayout(false,false);
                }
                else if (customMediaNo == 5) {
                    customOfferWallLayout = new ApRewardCustomOfferWallLayout(context);
                    customOfferWallLayout.setCustomMediaNo(customMediaNo);
                    customOfferWallLayout.setApOfferWallOrientation(landscapeMode);
                    customOfferWallLayout.setTabOfferwallInfo(tabInfo);
                    customOfferWallLayout.setOfferwallType(offerwallType);
                    customOfferWallLayout.setOfferwallActivity(ApRewardOfferWallActivity.this);
                    setContentView(customOfferWallLayout);
                    customOfferWallLayout.setCustomViewMode(false);
                    customOfferWallLayout.initOfferwallLayout(false,false);
                }
            }

            //자물쇠 계정 로그인 전 상태에서 공개된 장소에 있을때도 잠금 해제 화면에 보이도록
            boolean useFlagSpForLockscreen = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
            if (useFlagSpForLockscreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }

        } catch (Exception ignored) {
            AdLog.log(context, logTag, "onCreate Exception", 3);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Pending rewards are loaded only when a non-restarted instance is destroyed, so the
            // short-lived recreated instance does not trigger a load.
            if (!appRestarted && offerwallController != null) {
                offerwallController.loadPendingRewardsIfEnabled(false);
            }


            if (offerWallLayout != null) {
                offerWallLayout.destroy();
            }

            if (customOfferWallLayout != null) {
                customOfferWallLayout.destroy();
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {

            // Runs on every pause, before the layout pauses.
            offerwallController.flushPendingActions();

            if (offerWallLayout != null) {
                offerWallLayout.pause();
            }
            if (customOfferWallLayout != null) {
                customOfferWallLayout.pause();
            }
        } catch (Exception ignored) {
        } 
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // A recreated instance has no layout, so it closes itself instead of showing an empty
            // screen.
            if (appRestarted) {
                finish();
                return;
            }

            if (offerWallLayout != null) {
                offerWallLayout.resume(false);
            }
            else if (customOfferWallLayout != null) {
                customOfferWallLayout.resume(false);
            }


        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // Marks any later recreation of this instance as a restart for onCreate.
            outState.putBoolean("app_restart", true);
        } catch (Exception ignored) {
        } 
    }
    
    
    /**
     * When enabled, the decor no longer fits system windows, and the root view pads itself from
     * insets. For example, a 24px status bar and a 48px navigation bar give padding (0, 24, 0,
     * 48). Left and right padding stay zero. The insets are returned unconsumed.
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

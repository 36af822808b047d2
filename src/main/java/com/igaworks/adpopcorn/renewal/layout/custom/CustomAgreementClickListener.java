/*
 * Handles clicks on the agreement control of the custom offer wall, following the same steps as
 * AgreementClickListener but on ApRewardCustomOfferWallLayout's fields. If the clicked view is
 * selected, it closes the popup, saves the agreement flag, resumes the layout and notifies the
 * manager. Otherwise it opens a cancelable agreement popup built from the layout's config.
 */
package com.igaworks.adpopcorn.renewal.layout.custom;

import android.view.View;

import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.PreferenceStore;
import com.igaworks.adpopcorn.renewal.layout.AgreementCallback;

class CustomAgreementClickListener implements View.OnClickListener {

    /**
     * Only forwarded to layout.resume after agreement.
     */
    boolean g;
    ApRewardCustomOfferWallLayout layout;
    CustomAgreementClickListener (ApRewardCustomOfferWallLayout layout, boolean g){
        this.layout = layout;
        this.g = g;
    }

    @Override
    public void onClick(View v) {
        try{
            if(v != null && v.isSelected()){
                layout.dismissPopup();
                // Uses the same preference group and key as AgreementClickListener, so both
                // layouts read and write one shared agreement flag.
                PreferenceStore.getInstance().putBoolean(layout.appContext, "adpopcorn_parameter", "check_user_agreement", true);

                layout.resume(g);
                if(AdPopcornManager.getInstance(layout.appContext) != null){
                    AdPopcornManager.getInstance(layout.appContext).notifyAgreePrivacy();
                }
            }else{
                layout.dismissPopup();
                String title = layout.config.agreementTitle;
                String content = layout.config.agreementMessage;
                String btnText = layout.config.agreementButtonText;

                // The popup is stored in layout.dialog, and this listener is handed to
                // AgreementCallback for the popup's button.
                layout.dialog = new PopupDialogs.MessagePopup(layout.appContext, layout.dialogTheme, title, content, -1, btnText, new AgreementCallback(this), layout.isLandscapeMode(layout.appContext, false), false);

                layout.dialog.setCancelable((true));
                layout.dialog.show();
            }
        }catch (Exception e){

        }
    }
}

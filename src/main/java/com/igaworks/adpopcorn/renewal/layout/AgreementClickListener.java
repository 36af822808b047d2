/*
 * Handles clicks on the offer wall's user-agreement control. If the clicked view is selected, it
 * closes any message dialog, stores the agreement flag in preferences, resumes the layout and
 * notifies the manager. Otherwise it shows an agreement popup whose title, message and button text
 * come from the layout's config.
 */
package com.igaworks.adpopcorn.renewal.layout;

import android.view.View;

import com.igaworks.adpopcorn.AdPopcornManager;
import com.igaworks.adpopcorn.PopupDialogs;
import com.igaworks.adpopcorn.PreferenceStore;

class AgreementClickListener implements View.OnClickListener {

    /**
     * Not used here except to be passed unchanged to layout.resume once the user agrees.
     */
    boolean g;
    ApRewardOfferWallLayout layout;
    AgreementClickListener (ApRewardOfferWallLayout layout, boolean g){
        this.layout = layout;
        this.g = g;
    }

    @Override
    public void onClick(View v) {
        try{
            // A null view falls through to the else branch, so it shows the agreement popup
            // instead of recording consent.
            if(v != null && v.isSelected()){
                layout.dismissMessageDialog();
                PreferenceStore.getInstance().putBoolean(layout.context, "adpopcorn_parameter", "check_user_agreement", true);

                layout.resume(g);
                if(AdPopcornManager.getInstance(layout.context) != null){
                    AdPopcornManager.getInstance(layout.context).notifyAgreePrivacy();
                }
            }else{
                layout.dismissMessageDialog();
                String title = layout.config.agreementTitle;
                String content = layout.config.agreementMessage;
                String btnText = layout.config.agreementButtonText;

                // The new popup replaces layout.messageDialog, and this listener is wrapped in an
                // AgreementCallback for the popup's button.
                layout.messageDialog = new PopupDialogs.MessagePopup(layout.context, layout.themeStyle, title, content, -1, btnText, new AgreementCallback(this), layout.isLandscapeMode(layout.context, false), false);

                layout.messageDialog.setCancelable((true));
                layout.messageDialog.show();
            }
        }catch (Exception e){

        }
    }
}

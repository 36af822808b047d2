/*
 * Draws a checkbox as an image, choosing between resource ids from StyleConfig and bundled PNG
 * files loaded through BitmapLoader, with -100 marking an id that is not set. The checked state is
 * kept in its own field, and isSelected reports that field rather than the View's own selection
 * state.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.igaworks.adpopcorn.style.StyleConfig;

public class CheckboxImageView extends ImageView {

    /**
     * Holds the last value passed to setSelected and starts as false; the constructor always shows
     * the unchecked picture.
     */
    private boolean checked;
    private Context context;

    public CheckboxImageView(Context context) {
        super(context);
        this.context = context;
        // -100: no resource id configured, the bundled image is loaded instead
        if (StyleConfig.getInstance().getInt("PRIVACY_POLICE_DIALOG_NORMAL_CHECKBOX_RESOURCE_ID") == -100) {
            BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_checkbox_off.png", this, true);
            setColorFilter(StyleConfig.getInstance().getInt("COMMON_LIST_DIALOG_RADIO_DOT_COLOR"), PorterDuff.Mode.MULTIPLY);
        } else {
            setImageResource(StyleConfig.getInstance().getInt("PRIVACY_POLICE_DIALOG_NORMAL_CHECKBOX_RESOURCE_ID"));
        }
    }

    @Override
    public boolean isSelected() {
        return checked;
    }

    @Override
    public void setSelected(boolean selected) {
        // Both ids are read first; when selecting, a configured select id is used, otherwise the
        // bundled on image is loaded.
        int selectResId = StyleConfig.getInstance().getInt("PRIVACY_POLICE_DIALOG_SELECT_CHECKBOX_RESOURCE_ID");
        int normalResId = StyleConfig.getInstance().getInt("PRIVACY_POLICE_DIALOG_NORMAL_CHECKBOX_RESOURCE_ID");
        if (selected) {
            if (selectResId != -100) {
                setImageResource(StyleConfig.getInstance().getInt("PRIVACY_POLICE_DIALOG_SELECT_CHECKBOX_RESOURCE_ID"));
            } else {
                BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_checkbox_on.png", this, false);
            }
        } else {
            // When deselecting with no select id configured, the image is cleared rather than
            // replaced. Only when a select id exists does the normal id, or the bundled off image,
            // come back.
            if (selectResId == -100) {
                setImageBitmap(null);
            } else {
                if (normalResId != -100) {
                    setImageResource(StyleConfig.getInstance().getInt("PRIVACY_POLICE_DIALOG_NORMAL_CHECKBOX_RESOURCE_ID"));
                } else {
                    BitmapLoader.loadBitmapIntoView(context, "igaw_ap_ic_checkbox_off.png", this, true);
                }
            }
        }
        checked = selected;
    }
}

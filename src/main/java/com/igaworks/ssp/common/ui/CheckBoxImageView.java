/*
 * An ImageView used as a checkbox: the unchecked-box art stays as the background, and checking
 * draws the selected-box image on top of it. Unchecking clears only that foreground image.
 */
package com.igaworks.ssp.common.ui;

import android.content.Context;
import android.widget.ImageView;

import com.igaworks.ssp.R;

public class CheckBoxImageView extends ImageView {

    public CheckBoxImageView(Context context) {
        super(context);

        this.setBackgroundResource(R.mipmap.igaw_ssp_checkbox_normal_btn);
    }

    public void setChecked(boolean checked) {
        if(checked) {
            setImageResource(R.mipmap.igaw_ssp_checkbox_select_btn);
        } else {
            setImageBitmap(null);
        }
    }

}

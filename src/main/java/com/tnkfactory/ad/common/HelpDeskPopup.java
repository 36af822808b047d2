/*
 * A dimmed overlay the size of its parent, with a centred white box that holds the help web view
 * above a close button. The close button removes the overlay from whatever parent it was added to.
 */
package com.tnkfactory.ad.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tnkfactory.ad.reward.AdConstants;

/**
 * The help desk over the offer wall: the server's help page in a web view and a close button. A
 * width or height of 0 fills the parent.
 */
public class HelpDeskPopup extends RelativeLayout {
    public HelpDeskPopup(Context context, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x80000000);
        // setOnClickListener(null) still makes the overlay clickable, so taps on the dim area are
        // taken here and do not reach the views beneath.
        setOnClickListener(null);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        // A width of 300 gives a box 300 pixels wide; 0 or less stretches it across the overlay,
        // and the height works the same way.
        LayoutParams boxParams = new LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT, height > 0 ? height : LayoutParams.MATCH_PARENT);
        boxParams.addRule(CENTER_IN_PARENT);
        addView(box, boxParams);

        WebView page = new WebView(context);
        // A height of 0 with weight 1 lets the web view take all the room the button leaves.
        box.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The page comes through AdConstants.buildUrl, so kdol.tnkServer redirects it too.
        page.loadUrl(AdConstants.buildUrl("/help"));

        Button close = new Button(context);
        close.setText("닫기");
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(v -> {
            // If the overlay has no parent, the click does nothing.
            if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        });
        box.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}

/*
 * A full-screen message view whose showMessage also displays the text stored by setMessage as a
 * long Toast.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

@SuppressLint("ViewConstructor")
class RewardMessageView extends MessageBaseView {
    
	private String message = null;

    RewardMessageView(Context ctx, int mw, int mh, int iy, int id) {
    	super(ctx, mw, mh, iy);
        setId(id);
    }
    
    public static RewardMessageView create(Context context, int width, int height, int imageHeight) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 
                ViewGroup.LayoutParams.FILL_PARENT);

        // 메시지 뷰 id는 99
        RewardMessageView view = new RewardMessageView(context, width, height, imageHeight, 99);
        view.setLayoutParams(params);
        
        // A no-op click listener makes the view clickable, so taps are consumed here instead of
        // reaching views behind it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        // setup runs after the layout params are set, with the same width and height given to the
        // constructor.
        view.setup(width, height);
        return view;
    }

	public void setMessage(String msg) {
		message = msg;
	}
	
    @Override
    protected void showMessage() {
    	super.showMessage();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

/*
 * Base for ad views built on RelativeLayout. It keeps the creating context, holds at most one
 * progress dialog at a time, and can pin a clickable logo watermark to the bottom-left corner.
 * Subclasses supply their parent layout and their own removal.
 */
package com.tnkfactory.ad.reward;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tnkfactory.ad.R;
import com.tnkfactory.ad.TnkStyle;

/**
 * 광고 레이아웃
 */
public abstract class AdLayout extends RelativeLayout {

	/**
	 * 기능 처리 콜백 리스너
	 */
	public interface OnCompleteListener {
		void onFailure();

		void onSuccess();
	}

	protected Context context;
	protected Dialog progressDialog = null;

	public AdLayout(Context context) {
		super(context);
		this.context = context;
	}

	public abstract AdLayout parentLayout();

	protected View findView(int id) {
		return findViewById(id);
	}

	protected void dismissProgress() {
		Utils.hideProgress(progressDialog);
		progressDialog = null;
	}

	public abstract void removeFromParent();

	/**
	 * Does nothing when the interstitial style hides the logo. Otherwise it scales the size from
	 * getWatermarkSize by 1.4, e.g. 50x20 becomes 70x28 after truncation to int.
	 */
	protected void addWatermark(int adContainerWidth, int adContainerHeight) {
		if (!TnkStyle.AdInterstitial.showTnkLogo) {
			return;
		}
		int[] ret = Utils.getWatermarkSize(adContainerWidth, adContainerHeight);
		int watermarkWith = (int) (ret[0] * 1.4f);
		int watermarkHeight = (int) (ret[1] * 1.4f);
		LayoutParams lp = new LayoutParams(watermarkWith, watermarkHeight);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(ALIGN_PARENT_LEFT);
		ImageButton ib = new ImageButton(context);
		ib.setLayoutParams(lp);
		ib.setBackgroundResource(R.drawable.com_tnk_logo_watermark);
		ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the watermark opens the site through the layout's stored context.
				Utils.showTnkSite(context);
			}
		});
		addView(ib);
	}

	/**
	 * A dialog is created only when none is held, so repeated calls don't stack dialogs.
	 * dismissProgress clears the field so the next call can show a new one.
	 */
	protected void showProgress(Context context) {
		if (progressDialog == null) {
			progressDialog = Utils.showProgress(context);
		}
	}
}

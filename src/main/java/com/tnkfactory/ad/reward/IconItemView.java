/*
 * Builds a full-screen dimmed popup with a centered panel. The panel holds a stretched background
 * image and a frame containing an icon area at the top, with a caption and a close button along
 * its bottom. buildLayout sizes every part from computeSizes and tags the children with fixed ids.
 * setTitle, setBitmap and releaseResources later find those children by id through findView. The
 * bitmap given to setBitmap is kept so releaseResources can detach and recycle it.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tnkfactory.ad.common.AdViewFactory;

@SuppressLint("ViewConstructor")
class IconItemView extends AdPopupView {

	/**
	 * Kept only so releaseResources can recycle it; after setBitmap this view treats the bitmap as
	 * its own.
	 */
	private Bitmap bitmap = null;
	/**
	 * Child ids looked up through findView; each must differ from the others inside this view.
	 */
	private static final int ID_ICON_IMAGE    = 2;
	private static final int ID_ICON_CLOSE    = 3;
	private static final int ID_STRETCH_IMAGE = 4;
	private static final int ID_ICON_CAPTION  = 5;

	public void setTitle(String title) {
		TextView view = (TextView)findView(ID_ICON_CAPTION);
		if (view != null) {
			view.setText(title);
		}
	}

	public void setBitmap(Bitmap bitmap) {
		// Goes to the stretched background, not to the icon area tagged ID_ICON_IMAGE.
		ImageView view = (ImageView)findView(ID_STRETCH_IMAGE);
		if (view != null) {
			view.setImageBitmap(bitmap);
		}
		this.bitmap = bitmap;
	}

	/**
	 * Returns four width/height pixel pairs: [0,1] icon area, [2,3] frame, [4,5] panel and [6,7]
	 * square close button, each rounded by adding 0.5 and truncating. The else branch also covers
	 * square screens. Example for 1080x1920 portrait: popW 1008.72, popH 1513.08 fits, frmW
	 * 882.63, giving 883,1325,883,1450,1009,1513,121,121.
	 */
	private int[] computeSizes(int orgW, int orgH) {
		// popW/popH: 팝업 규격, frmW/frmH: 프레임 규격, icoH: 아이콘 높이
		float popW, popH, frmW, frmH, icoH, bttnRatio;
		if (orgW > orgH) {// 가로
			popW = orgW * 0.78f;
			popH = 0.667f * popW;
			frmW = 0.917f * popW;
			icoH = 0.562f * frmW;
			frmH = 0.652f * frmW;
			bttnRatio = 0.086f;
		} else { // 세로
			popW = orgW * 0.934f;
			popH = 1.5f * popW;
			// For a short portrait screen the height becomes the limit: the panel takes 93.4% of
			// it and keeps a width of about two thirds of that height.
			if (popH > orgH) {
				popH = orgH * 0.934f;
				popW = 0.667f * popH;
			}
			frmW = 0.875f * popW;
			icoH = 1.501f * frmW;
			frmH = 1.643f * frmW;
			bttnRatio = 0.12f;
		}

		float bttnSize = bttnRatio * popW;
		int [] results = new int[8];
		results[0] = (int)(frmW+0.5f);
		results[1] = (int)(icoH+0.5f);
		results[2] = (int)(frmW+0.5f);
		results[3] = (int)(frmH+0.5f);
		results[4] = (int)(popW+0.5f);
		results[5] = (int)(popH+0.5f);
		results[6] = (int)(bttnSize+0.5f);
		results[7] = (int)(bttnSize+0.5f);
		return results;
	}

	/** 아이콘 팝업을 생성한다. */
	public static IconItemView create(Context huContext, int orgH, int orgW) {
		// The popup fills its parent, so the dimmed backdrop covers everything behind the panel.
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		IconItemView rv = new IconItemView(huContext, orgW, orgH, 99);
		rv.setLayoutParams(lParams);
		rv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// consumes clicks on the backdrop
			}
		});
		rv.setup(orgH, orgW);

		return rv;
	}

	/** constructor */
	IconItemView(Context context, int orgH, int orgW, int id) {
		// The layout is built inside the constructor, so every child id can be found as soon as
		// construction returns.
		super(context);

		setId(id);
		buildLayout(context, orgH, orgW);
	}

	/** 리소스를 없앤다. */
	@Override
	protected void releaseResources() {
		super.releaseResources();
		// The image view is cleared before recycling, so it never draws a recycled bitmap.
		final ImageView p = (ImageView)findView(ID_STRETCH_IMAGE);
		if (p != null) {
			p.setImageBitmap(null);
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void buildLayout(Context context, int orgH, int orgW) {
		// ARGB black with alpha 0xd0 dims whatever lies behind the popup.
		setBackgroundColor(0xd0000000);

		int[] sizes = computeSizes(orgW, orgH);

		// The panel is centered; the background fills it stretched by FIT_XY, and the frame is
		// centered inside it.
		RelativeLayout.LayoutParams lParams2 = new RelativeLayout.LayoutParams(sizes[4], sizes[5]);
		lParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout orgPart = new RelativeLayout(context);
		orgPart.setLayoutParams(lParams2);
		addView(orgPart);

		// 배경
		RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView bgImg = AdViewFactory.createImageView(context, lParams1, ID_STRETCH_IMAGE);
		bgImg.setScaleType(ImageView.ScaleType.FIT_XY);
		orgPart.addView(bgImg);

		// 프레임
		RelativeLayout.LayoutParams lParams3 = new RelativeLayout.LayoutParams(sizes[2], sizes[3]);
		lParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout frmPart = new RelativeLayout(context);
		frmPart.setLayoutParams(lParams3);
		orgPart.addView(frmPart);

		// hub icon
		RelativeLayout.LayoutParams lParams5 = new RelativeLayout.LayoutParams(sizes[0], sizes[1]);
		lParams5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ImageView hubImgContainer = AdViewFactory.createImageView(context, lParams5, ID_ICON_IMAGE);
		hubImgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Uses this view as the icon's click listener, so taps on the icon reach the popup's own
		// onClick.
		hubImgContainer.setOnClickListener(this);
		frmPart.addView(hubImgContainer);

		// close button
		RelativeLayout.LayoutParams lParams6 = new RelativeLayout.LayoutParams(sizes[6], sizes[7]);
		lParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		View closeButton = AdViewFactory.createButton(context, lParams6, ID_ICON_CLOSE);
		Utils.setBackground(closeButton, null);
		frmPart.addView(closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// closeReason is set to 0 before removal, so removeFromParent sees that value.
				IconItemView.this.closeReason = 0;
				IconItemView.this.removeFromParent(true);
			}
		});

		// caption
		RelativeLayout.LayoutParams lParams4 = new RelativeLayout.LayoutParams(sizes[2]-sizes[6], sizes[7]);
		// The caption is the frame width minus the button width and as tall as the button, filling
		// the bottom row left of it: 883-121 = 762 by 121 in the portrait example.
		lParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView caption = AdViewFactory.createTextView(context, lParams4, ID_ICON_CAPTION);
		caption.setMaxLines(2);
		// At most two lines at 13dp; the padding of 10 is raw pixels, not dp.
		caption.setPadding(10, 0, 10, 0);
		caption.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		caption.setTextColor(0xffc0c0c0);
		caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		frmPart.addView(caption);
	}

}

/*
 * Builds the header row shown above an ad list, inflating either the CPS layout or the general
 * layout named in a TnkAdHeaderLayout. Callers go through create, which returns null when the
 * chosen layout id is 0, so no header is added. Inflation sets up the sort toggle and six category
 * filter toggles using texts from the AdConfig singleton, with only the "all" filter starting
 * checked. Later setPointAmount and setPointUnit fill the point labels. Every child view is looked
 * up by an id from the header layout, and any view the layout lacks is skipped.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tnkfactory.ad.AdListType;
import com.tnkfactory.ad.TemplateLayoutUtils;

import java.text.DecimalFormat;

class AdListHeaderView extends RelativeLayout {
	
	/**
	 * Source of both layout resource ids and of every child view id, color and background the
	 * getters and setup read; a 0 layout, color or background means "not configured" and that step
	 * is skipped.
	 */
	private final TnkAdHeaderLayout headerLayout;
	private final AdListType listType;
	
	public AdListHeaderView(Activity context, TnkAdHeaderLayout headerLayout, AdListType listType) {
		super(context);
		this.headerLayout = headerLayout;
		this.listType = listType;
		inflate2(context);
	}

	/**
	 * Returns null rather than a view when the layout for the given list type is 0, so callers
	 * must check the result before adding it as a header.
	 */
	public static AdListHeaderView create(Activity context, TnkAdHeaderLayout headerLayout, AdListType listType) {
		// AbsListView.LayoutParams is the params type a ListView accepts for its header children;
		// width fills the list and height wraps the inflated content.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		if (listType != AdListType.CPS && headerLayout.layout == 0){
			return null;
		}
		// CPS lists read cpsLayout, while every other list type reads layout, matching the choice
		// made in inflate2.
		if (listType == AdListType.CPS && headerLayout.cpsLayout == 0){
			return null;
		}
		AdListHeaderView view = new AdListHeaderView(context, headerLayout, listType);
		view.setLayoutParams(lp);
		return view;
	}
	
	/**
	 * Formats with grouping separators, so 1234567 becomes "1,234,567"; the call does nothing if
	 * the layout has no point amount view.
	 */
	public void setPointAmount(long pointAmount) {
		TextView pointAmountView = getPointAmountView();
		if (pointAmountView != null) {
			pointAmountView.setText(new DecimalFormat("#,###").format(pointAmount));
			// A color of 0 keeps whatever text color the inflated layout already gives the view.
			if (headerLayout.tcPointTextColor != 0) {
				pointAmountView.setTextColor(headerLayout.tcPointTextColor);
			}
		}
	}
	
	public void setPointUnit(String pointUnit) {
		TextView pointUnitView = getPointUnitView();
		if (pointUnitView != null) {
			pointUnitView.setText(pointUnit);
			if (headerLayout.tcPointTextColor != 0) {
				pointUnitView.setTextColor(headerLayout.tcPointTextColor);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Publishes the measured height to a static field in LayoutMetrics, shared by all
		// instances, so the last header to change size sets the value.
		LayoutMetrics.headerHeight = h;
	}
	
	/**
	 * These getters return null when the id is not found under this view, which is why every
	 * caller checks for null before use.
	 */
	public ToggleButton getAllButton() {
		return (ToggleButton) findViewById(headerLayout.idAll);
	}
	
	public ToggleButton getFoodButton() {
		return (ToggleButton) findViewById(headerLayout.idFood);
	}
	
	public ToggleButton getMerchandiseButton() {
		return (ToggleButton) findViewById(headerLayout.idMerchandise);
	}
	
	public ToggleButton getLifeButton() {
		return (ToggleButton) findViewById(headerLayout.idLife);
	}
	
	public ToggleButton getHealthButton() {
		return (ToggleButton) findViewById(headerLayout.idHealth);
	}
	
	public ToggleButton getBeautyButton() {
		return (ToggleButton) findViewById(headerLayout.idBeauty);
	}
	
	public ToggleButton getSortButton() {
		return (ToggleButton) findViewById(headerLayout.idSort);
	}
	
	public View getSortIconView() {
		return findViewById(headerLayout.idSortIcon);
	}
	
	public TextView getPointAmountView() {
		return (TextView) findViewById(headerLayout.idPointAmount);
	}
	
	public TextView getPointUnitView() {
		return (TextView) findViewById(headerLayout.idPointUnit);
	}

	/**
	 * Runs from the constructor, after headerLayout and listType are assigned, because both choose
	 * the layout and the ids looked up below.
	 */
	private void inflate2(Activity context) {
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the root element's XML layout params, so explicit
		// MATCH_PARENT/WRAP_CONTENT params are set before addView.
		View inflatedView = inflater.inflate((listType == AdListType.CPS ? headerLayout.cpsLayout : headerLayout.layout), null);
		inflatedView.setLayoutParams(params);

		addView(inflatedView);
		
		final ToggleButton sortButton = getSortButton();
		if (sortButton != null) {
			sortButton.setTextOn(AdConfig.getInstance().sortOnText);
			sortButton.setTextOff(AdConfig.getInstance().sortOffText);
			// The sort toggle starts in its checked state and shows sortOnText.
			sortButton.setChecked(true);
		}
		
		View sortIconView = getSortIconView();
		if (sortIconView != null && sortButton != null) {
			// The icon only flips the toggle's checked state, so any reaction to sorting has to
			// come from whatever listens on the sort button itself.
			sortIconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = sortButton.isChecked();
					sortButton.setChecked(!isChecked);
				}
			});
		}

		// The "all" filter starts checked with the checked text color; it shows allText whether on
		// or off.
		ToggleButton allButton = getAllButton();
		if (allButton != null) {
			allButton.setTextColor(headerLayout.tcFilterCheck);
			allButton.setTextOn(AdConfig.getInstance().allText);
			allButton.setTextOff(AdConfig.getInstance().allText);
			allButton.setChecked(true);
			if (headerLayout.bgSearchBtn != 0) {
				// makeSelector is called once per button, so each button gets its own background
				// from the same resource.
				allButton.setBackground(TemplateLayoutUtils.makeSelector(context, headerLayout.bgSearchBtn));
			}
		}

		// Every category filter from here on starts unchecked with the unchecked text color and
		// uses one label for both states.
		ToggleButton foodButton = getFoodButton();
		if (foodButton != null) {
			foodButton.setTextColor(headerLayout.tcFilterUncheck);
			foodButton.setTextOn(AdConfig.getInstance().foodText);
			foodButton.setTextOff(AdConfig.getInstance().foodText);
			foodButton.setChecked(false);
			if (headerLayout.bgSearchBtn != 0) {
				foodButton.setBackground(TemplateLayoutUtils.makeSelector(context, headerLayout.bgSearchBtn));
			}
		}

		ToggleButton merchandiseButton = getMerchandiseButton();
		if (merchandiseButton != null) {
			merchandiseButton.setTextColor(headerLayout.tcFilterUncheck);
			merchandiseButton.setTextOn(AdConfig.getInstance().merchandiseText);
			merchandiseButton.setTextOff(AdConfig.getInstance().merchandiseText);
			merchandiseButton.setChecked(false);
			if (headerLayout.bgSearchBtn != 0) {
				merchandiseButton.setBackground(TemplateLayoutUtils.makeSelector(context, headerLayout.bgSearchBtn));
			}
		}

		ToggleButton lifeButton = getLifeButton();
		if (lifeButton != null) {
			lifeButton.setTextColor(headerLayout.tcFilterUncheck);
			lifeButton.setTextOn(AdConfig.getInstance().lifeText);
			lifeButton.setTextOff(AdConfig.getInstance().lifeText);
			lifeButton.setChecked(false);
			if (headerLayout.bgSearchBtn != 0) {
				lifeButton.setBackground(TemplateLayoutUtils.makeSelector(context, headerLayout.bgSearchBtn));
			}
		}

		ToggleButton healthButton = getHealthButton();
		if (healthButton != null) {
			healthButton.setTextColor(headerLayout.tcFilterUncheck);
			healthButton.setTextOn(AdConfig.getInstance().healthText);
			healthButton.setTextOff(AdConfig.getInstance().healthText);
			healthButton.setChecked(false);
			if (headerLayout.bgSearchBtn != 0) {
				healthButton.setBackground(TemplateLayoutUtils.makeSelector(context, headerLayout.bgSearchBtn));
			}
		}

		ToggleButton beautyButton = getBeautyButton();
		if (beautyButton != null) {
			beautyButton.setTextColor(headerLayout.tcFilterUncheck);
			beautyButton.setTextOn(AdConfig.getInstance().beautyText);
			beautyButton.setTextOff(AdConfig.getInstance().beautyText);
			beautyButton.setChecked(false);
			if (headerLayout.bgSearchBtn != 0) {
				beautyButton.setBackground(TemplateLayoutUtils.makeSelector(context, headerLayout.bgSearchBtn));
			}
		}
	}
}

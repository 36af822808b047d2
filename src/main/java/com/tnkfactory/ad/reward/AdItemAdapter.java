/*
 * Presents AdItem objects in a list view as rows of equal-width cells, several items per row,
 * followed by one spacer row that pads the list down to the measured list height. setItems or
 * refreshItems pads the item list with empty AdItem objects so its size is a multiple of columns.
 * getCount and getItemViewType then treat positions below size / columns as item rows and the next
 * position as the spacer. getView builds a fresh ItemRowLayout per item row and routes each cell
 * to pre-open handling, banner binding or regular binding, while row height measured by
 * ItemRowLayout goes into shared LayoutMetrics for SpacerRow to read.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tnkfactory.ad.callback.PreOpenListener;

class AdItemAdapter extends BaseAdapter {
    /**
     * Style source for tags, campaign labels and alternating cell backgrounds; it is read on every
     * bind, so it must be set before getView runs.
     */
    private TnkAdItemLayout layout;    
    /**
     * Notified from getView when a pre-open item still flagged "Y" is shown; may stay null, in
     * which case pre-open items are only marked as seen.
     */
    private PreOpenListener listener;
    
	private final Context context;
	private final IconLoader imageLoader;
	private final FeaturedImageLoader featureImageLoader;
	/**
	 * Cells per row; used as a divisor in getCount, getItemViewType and the padding math, so it
	 * must be at least 1. The constructor overwrites this default.
	 */
	private int columns = 1;
	/**
	 * Shared with the caller: setItems and refreshItems append padding items to this same list
	 * object.
	 */
	private AdItemList items = null;
	/**
	 * Attached to each bound cell; empty padding cells get no listeners.
	 */
	private View.OnClickListener clickListener = null;
    private View.OnLongClickListener longClickListener = null;
	
	public void setOnItemClickListener(android.view.View.OnClickListener l) {
		clickListener = l;
	}
    public void setOnItemLongClickListener(android.view.View.OnLongClickListener l) {
        longClickListener = l;
    }
	
    /**
     * Counts padding entries too once setItems has run, unlike the row-based getCount.
     */
    public int getItemCount() {
    	return items == null ? 0 : items.size();
    }

    /**
     * Only the icon loader is paused; feature images have their own pause in cancelFeatureLoading.
     */
    public void cancelImageLoading() {
        imageLoader.pause();
    }
    
    private void bindItem(AdItemView cell, final AdItem item) {
        long appId = item.getAppId();
        // appId 0 marks the empty AdItem objects added as padding; they keep their slot in the row
        // but stay invisible and unclickable.
        if (appId == 0) {
            cell.setVisibility(View.INVISIBLE);
            cell.setOnClickListener(null);
            cell.setOnLongClickListener(null);
        } else {
            TextView title = cell.getTitleView();
            if (title != null) {
                // Spaces become non-breaking spaces so the text does not wrap at word boundaries.
                title.setText(item.getTitle().replace(" ", "\u00A0"));
            }
            
            TextView desc = cell.getSubtitleView();
            if (desc != null) {
                desc.setText(item.getSubtitle().replace(" ", "\u00A0"));
            }            
            
            ImageView image = cell.getIconView();
            if (image != null) {
                String iconUrl = item.getIconUrl();
                // Without an icon URL the icon is loaded by appId and update time instead.
                if (Utils.isNull(iconUrl)) {
                    imageLoader.loadIcon(image, appId, item.getUpdatedAt());
                } else {
                    imageLoader.loadIconByUrl(image, iconUrl);
                }
            }
            ImageView ifeature = cell.getFeatureView();
            if (ifeature != null) {
                final String featureImageUrl = item.getFeatureImageUrl();
                if (Utils.isNull(featureImageUrl)) {
                    // 피처 이미지가 없으면 아이콘을 여백과 함께 표시한다.
                    String iconUrl = item.getIconUrl();
                    // When neither a feature image nor an icon URL exists, the feature view is
                    // left as created.
                    if (!Utils.isNull(iconUrl)) {
                        int padding = Utils.dip(60);
                        ifeature.setPadding(padding, padding, padding, padding);
                        imageLoader.loadIconByUrl(ifeature, iconUrl);
                    }                       
                } else {
                    featureImageLoader.display(ifeature, item);
                }
            }
            
            TextView tag = cell.getTagView();
            // Point and unit views are filled only when the cell also has a tag view.
            if (tag != null) {
                TextView point = cell.getPointView();
                TextView pointUnit = cell.getPointUnitView();
                bindPoints(tag, point, pointUnit, item);
            }
            
            TextView campn = cell.getCampnView();
            if (campn != null) {
                
                int type = item.getCampnType();
                // Type 400 selects style index 1 for the label's color and background; every other
                // type uses index 0.
                boolean hasRewardHint = type == 400;

                campn.setTextColor(layout.campn.getTextColor(hasRewardHint ? 1 : 0));
                
                int bgRes = layout.campn.getBackgroundRes(hasRewardHint ? 1 : 0);
                // A zero resource id keeps the label's existing background.
                if (bgRes != 0) {
                    campn.setBackgroundResource(bgRes);
                }
                
                // Each listed type maps to one server-configured label string; any unlisted type,
                // including 0, falls back to campnDefault.
                campn.setText(
                    type == 100 ? ServerConfig.getInstance().campnFirstSell :   
                    type == 101 ? ServerConfig.getInstance().campnBest :   
                    type == 102 ? ServerConfig.getInstance().campnNew :
                    type == 103 ? ServerConfig.getInstance().campnSpecial :  
                    type == 104 ? ServerConfig.getInstance().campnPlusOne : 
                    type == 105 ? ServerConfig.getInstance().campnPlusTwo :
                    type == 106 ? ServerConfig.getInstance().campnPlusRetention :
                    type == 107 ? ServerConfig.getInstance().campnSpecialPpa :
                    type == 108 ? ServerConfig.getInstance().campnSpecialNew :
                    type == 109 ? ServerConfig.getInstance().campnMyCampaign :
                    type == 199 ? ServerConfig.getInstance().campnPlusBonus :  
                    type == 200 ? ServerConfig.getInstance().campnPlusOneBonus :   
                    type == 201 ? ServerConfig.getInstance().campnPlusTwoBonus : 
                    type == 202 ? ServerConfig.getInstance().campnPlusThreeBonus :  
                    type == 203 ? ServerConfig.getInstance().campnPlusNoAction : 
                    type == 204 ? ServerConfig.getInstance().campnPlusReaction : 
                    type == 205 ? ServerConfig.getInstance().campnPlusConsumn :
                    type == 206 ? ServerConfig.getInstance().campnPlusOneDayBonus :
                    type == 207 ? ServerConfig.getInstance().campnPlusExtraBonus :
                    type == 299 ? ServerConfig.getInstance().campnDevColBest :   
                    type == 300 ? ServerConfig.getInstance().campnDevColNew :   
                    type == 301 ? ServerConfig.getInstance().campnDevColSpecial : 
                    type == 302 ? ServerConfig.getInstance().campnDevColPlusOne :
                    type == 399 ? ServerConfig.getInstance().campnRewardPreOpen :
                    type == 400 ? ServerConfig.getInstance().campnRewardPlusHint :
                    type == 402 ? ServerConfig.getInstance().campnCpa : ServerConfig.getInstance().campnDefault
                    );                
                campn.setVisibility(View.VISIBLE);
            }            
            
            cell.setVisibility(View.VISIBLE);
            cell.setOnClickListener(clickListener);
            cell.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Fills the banner view for items with a nonzero bannerId; other items leave the cell without
     * image or listeners. The image comes from getLandingUrl through the icon loader, and nothing
     * is loaded when that URL is null.
     */
    private void bindFeatureImage(AdItemView cell, final AdItem item) {
        
        if (item.bannerId != 0) {
            ImageView ifeature = cell.getBannerView();
            if (ifeature != null) {
                String imageUrl = item.getLandingUrl();
                if (Utils.isNull(imageUrl) == false) {
                    imageLoader.loadIconByUrl(ifeature, imageUrl);
                } 
            }
            cell.setOnClickListener(clickListener);
            cell.setOnLongClickListener(longClickListener);
        }
    }
    
    /**
     * Renders the point amount into up to three views from templates in layout.tag, replacing
     * {point} with the server-formatted amount and {unit} with the item's unit, then parsing the
     * result as HTML. For example, a template "{point} {unit}" with unit P yields the formatted
     * amount, a space and P. Completed items use tagCheckFormat and style 1; others use
     * tagNormalFormat and style 0.
     */
    private void bindPoints(TextView tag, TextView point, TextView pointUnit, AdItem item) {
        int bgRes = 0;
        String pointStr = ServerConfig.getInstance().formatPoint(item.getPointAmount());
        int style = 0;
        String tagFormat;
        if (item.completed) {
            style = 1;
            tagFormat = layout.tag.tagCheckFormat;
        } else {
            tagFormat = layout.tag.tagNormalFormat;
        }
        String pointFormat = layout.tag.pointFormat;
        String pointUnitFormat = layout.tag.pointUnitFormat;
        if (point != null) {
            pointFormat = pointFormat.replace("{point}", pointStr);
            pointFormat = pointFormat.replace("{unit}", item.getPointUnit());
            point.setText(Utils.fromHtml(pointFormat));
        }
        if (pointUnit != null) {
            pointUnitFormat = pointUnitFormat.replace("{point}", pointStr);
            pointUnitFormat = pointUnitFormat.replace("{unit}", item.getPointUnit());
            pointUnit.setText(Utils.fromHtml(pointUnitFormat));
        }
        if (tag != null) {
            tagFormat = tagFormat.replace("{point}", pointStr);
            tagFormat = tagFormat.replace("{unit}", item.getPointUnit());
            tag.setText(Utils.fromHtml(tagFormat));

            {
                int color = layout.tag.getTextColor(style);
                // A color of 0 means no override; the tag keeps its current text color.
                if (color != 0) {
                    tag.setTextColor(color);
                }
            }
            {
                bgRes = layout.tag.getBackgroundRes(style);
                if (bgRes != 0) {
                    // Any failure while loading or applying the drawable is swallowed, leaving the
                    // tag's previous background.
                    try {
                        Drawable bgTag = context.getResources().getDrawable(bgRes);
                        // The overlay tint applies only to the non-completed style; mutate gives
                        // this view its own drawable state so the SRC_IN filter does not tint
                        // other users of the same resource.
                        if (style != 1 && layout.tag.bgTagOverlayColor != 0) {
                            if (bgTag != null) {
                                try {
                                    bgTag.mutate().setColorFilter(layout.tag.bgTagOverlayColor, PorterDuff.Mode.SRC_IN);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        tag.setBackground(bgTag);
                    } catch (Exception e) {
                    }                
                }
            }
            
            // Completed items force the tag visible; other items leave its visibility as the cell
            // set it.
            if (item.completed) {
                tag.setVisibility(View.VISIBLE);
            }
        }
    }
    
    
    
    /**
     * One list row: a horizontal LinearLayout holding one cell per column, each AdItemView wrapped
     * in a weighted RelativeLayout and given the id 300 + column, which getItemView uses to find
     * it again.
     */
    @SuppressLint("ViewConstructor")
    private static class ItemRowLayout extends LinearLayout {
        
        public static ItemRowLayout create(Context context, int columns, TnkAdItemLayout layout) {
            ItemRowLayout row = new ItemRowLayout(context, columns, layout);
            // AbsListView.LayoutParams because the row is returned from getView into a list view;
            // full width, height taken from its cells.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, 
                    AbsListView.LayoutParams.WRAP_CONTENT);
                    
            row.setLayoutParams(params);
            return row;
        }
        
        public AdItemView getItemView(int i) {
            return (AdItemView)findViewById(300+i);
        }
        
        public ItemRowLayout(Context ctx, int columns, TnkAdItemLayout layout) {
            super(ctx);
            buildCells(ctx, columns, layout);
        }
        
        private void buildCells(Context context, int columns, TnkAdItemLayout layout) {
            for (int i=0; i<columns; i++) {
                // Equal weight 1 on every wrapper splits the remaining row width evenly, so the
                // base width of 10 only sets the starting size.
                final LayoutParams params = new LayoutParams(10, LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                // A 1-pixel left margin separates each column from the one before it.
                if (i > 0) {
                    params.leftMargin = 1;    
                }
                RelativeLayout row = new RelativeLayout(context);
                row.setLayoutParams(params);
                
                View cell = AdItemView.createView(context, layout, columns);
                cell.setId(300 + i);
                row.addView(cell);
                this.addView(row);
            }
            
            this.setOrientation(LinearLayout.HORIZONTAL);
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Records the measured row height in shared static state for SpacerRow; the row whose
            // size changed most recently sets the value.
            LayoutMetrics.rowHeight = h;
        }
    }

    /**
     * Empty row placed after the item rows so the list content reaches at least listHeight.
     */
    private static class SpacerRow extends LinearLayout {
        public static SpacerRow createSpacer(Context context, int row) {
            // row is the spacer's position, which equals the number of item rows above it.
            // Example: listHeight 1000, headerHeight 100, one banner of 150 and 3 rows of
            // rowHeight 200 with rowSpacing 0 give 1000 - 100 - 150 - 600 = 150 pixels; a negative
            // result is clamped to 0.
            int rows = row * (LayoutMetrics.rowHeight - LayoutMetrics.rowSpacing);
            int height = LayoutMetrics.listHeight - LayoutMetrics.headerHeight - (LayoutMetrics.bannerHeight * LayoutMetrics.bannerCount) - rows;
            if (height < 0) {
                height = 0;
            }
            
            SpacerRow space = new SpacerRow(context);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 
                    height);

            space.setLayoutParams(param);
            return space;
        }
        
        public SpacerRow(Context ctx) {
            super(ctx);
        }
    }



    public void setListener(PreOpenListener listener) {
        this.listener = listener;
    }

    public void setLayout(TnkAdItemLayout layout) {
        this.layout = layout;
    }
    
    
    
    /**
     * Adopts the caller's list and appends empty AdItem objects until its size is a multiple of
     * columns. Example with columns 3: 7 items give (3 - 7 % 3) % 3 = 2 padding items, 9 in total;
     * 6 items give (3 - 0) % 3 = 0.
     */
    public void setItems(AdItemList items_) {
        this.items = items_;
        
        int columns = this.columns;
        // 한 줄을 채우도록 빈 아이템을 추가한다.
        final int rem = (columns - (items.size() % columns)) % columns;
        for (int i=0; i<rem; i++) {
            items.add(new AdItem());
        }
        notifyDataSetChanged();
    }
    public void resumeImageLoading() {
        imageLoader.resume();
    }
    public void cancelFeatureLoading() {
        featureImageLoader.pause();
    }
	public void resumeFeatureLoading() {
		featureImageLoader.resume();
	}
    /**
     * refresh rebuilds the list through AdItemList.loadItems, which drops appId 0 entries, so old
     * padding is removed before the same padding math runs again.
     */
    public void refreshItems() {

    	if(items == null) {
    		return;
    	}
    	
        items.refresh(context);
        final int rem = (columns - (items.size() % columns)) % columns;
        for (int i=0; i<rem; i++) {
            items.add(new AdItem());
        }
        notifyDataSetChanged();
    }
    
    
    
    /**
     * Each adapter creates its own icon and feature image loaders; the pause and resume methods
     * act only on these.
     */
    public AdItemAdapter(Context context, int columns, TnkAdItemLayout layout) {
        this.context = context;
        this.imageLoader = new IconLoader(context);
        this.featureImageLoader = new FeaturedImageLoader(context);
        this.columns = columns;
        this.layout = layout;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
    	// Item rows plus one trailing spacer row. Example: 9 padded items with columns 3 give 9 /
    	// 3 + 1 = 4 positions, the last being the spacer; the integer division relies on the
    	// padding done by setItems.
    	return items == null ? 0 : (items.size() / columns) + 1;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
    	if (items == null) {
    		return null;
    	} else {
    		// position is used here as a flat item index (getView passes position * columns +
    		// column), not a row number; out-of-range indexes give null.
    		return position < items.size() ? items.get(position) : null;	
    	}        
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Type 0 for item rows and 1 for the spacer at position size / columns, matching the two
        // types reported by getViewTypeCount.
        return position < (items == null ? 0 : items.size() / columns) ? 0 : 1;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new view on every call and ignores convertView, so no bound state carries over
        // between rows.
        View rowView2 = null;
        if (getItemViewType(position) == 1) {  
            rowView2 = SpacerRow.createSpacer(context, position);
        } else {                
            // First flat item index of this row; row 2 with columns 3 covers items 6, 7 and 8.
            final int ri = position * columns;
            final ItemRowLayout rowView = ItemRowLayout.create(context, columns, layout);
            for (int i=0; i<columns; i++) {
                final int index = ri + i;
                final AdItemView cell = rowView.getItemView(i);
                // Padding makes an item exist for every cell of an item row.
                final AdItem item = (AdItem)getItem(index);

                // Ad type 99 items are not bound into the cell; clearing preOpenYn after the first
                // showing keeps onPreOpen from firing again when the row is rebuilt.
                if (item.getAdType() == 99) {
                    // 사전 오픈 광고는 한 번만 알린다.
                    if (listener != null) {
                        if (item.preOpenYn.equals("Y")) {
                            listener.onPreOpen();
                        }
                    }
                    item.preOpenYn = "N";
                } else if (item.hasBanner()) {
                    // showBanner prepares the cell before bindFeatureImage looks up its banner
                    // view.
                    cell.showBanner(context);
                    bindFeatureImage(cell, item);
                } else {
                    bindItem(cell, item);
                }
                // The flat item index is stored on the cell for later lookup.
                cell.setTag(index);
                
                // Even and odd rows get alternating backgrounds from layout; a 0 color leaves the
                // cell's own background.
                if (position % 2 == 0  && layout.bgItemEven != 0) {
                    cell.setBgColor(layout.bgItemEven);
                } else if (position % 2 == 1 && layout.bgItemOdd != 0) {
                    cell.setBgColor(layout.bgItemOdd);
                }
            }
            
            rowView2 = rowView;
        }
        return rowView2;
    }
}

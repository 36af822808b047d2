/*
 * Shows a full-screen ad detail view for one AdItem and drives its reward flow. The constructor
 * inflates the TnkAdDetailLayout plus one row per campaign, create() then fills each optional
 * view, and the confirm buttons are rewired whenever the window becomes visible. Button clicks
 * lead to performAction, which checks video progress, requests the reward on a worker thread and
 * resumes through a weakly referenced Handler; the install and launch paths use their own handlers
 * the same way. The players write videoProgress, videoFinished and mediaStarted, which that check
 * and the request read. removeFromParent detaches the view and recycles the feature bitmap.
 */
package com.tnkfactory.ad.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tnkfactory.ad.AdMediaActivity;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.video.VideoActionListener;
import com.tnkfactory.ad.video.VideoProgressListener;
import com.tnkfactory.ad.video.YoutubePlayerView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 상세화면
 *
 */
@SuppressLint("ViewConstructor")
class RewardDetailView extends AdLayout {

	/**
	 * The ad whose campaigns, points, texts and media fill this screen; campaign 0 decides the
	 * video and confirm-button behaviour.
	 */
	private final AdItem adItem;
	/**
	 * Supplies the layout resource, the view ids the getters below look up, and colour and text
	 * settings; a zero id, colour or resource means "not set" throughout.
	 */
	private final TnkAdDetailLayout detailLayout;
	/**
	 * One inflated row per campaign, or null when the layout has no action-row layout, in which
	 * case single views in the main layout are used instead.
	 */
	private View[] actionViews = null;
	/**
	 * List view that gets focus back when the screen closes and is refreshed when the media
	 * activity closes; it stays null until setAdListener is called.
	 */
	private AdWallListView adListener = null;
	private ImageView featureImageView = null;
	/**
	 * Written by the loader thread and read by the UI handler; recycled and cleared in
	 * removeFromParent.
	 */
	private Bitmap featureBitmap = null;
	/**
	 * Set once a player is placed in the content frame, and passed to requestReward.
	 */
	private boolean mediaStarted = false;
	
	/**
	 * Last playback position in milliseconds reported by the active player; compared with
	 * videoSkip in performAction.
	 */
	private int videoProgress = 0;
	/**
	 * Package-visible so VideoActionCallback can set it when a YouTube video ends; it is required
	 * when videoSkip is 0.
	 */
	boolean videoFinished = false;
	/**
	 * Latest gating message, kept so the next one cancels it and so it is cancelled on detach.
	 */
	private Toast toast = null;
	
	/**
	 * Use this instead of the constructor alone: the constructor only inflates, and bindContent
	 * must run afterwards so the inflated views exist when they are filled.
	 */
	public static RewardDetailView create(Context context, AdItem adItem, TnkAdDetailLayout detailLayout) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		RewardDetailView view = new RewardDetailView(context, adItem, detailLayout, 0x60);
		view.setLayoutParams(params);
		view.bindContent(context);
		// An empty click listener makes the full-screen view clickable, so taps are consumed here
		// instead of reaching the views underneath.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});
		return view;
	}

	/**
	 * Called from the constructor. Inflates detailLayout.layout and, when a row layout is given,
	 * one row per campaign into the idActionList container.
	 */
	private void inflateLayout(Context context) {
		float ratio = ApiProvider.getInstance(context).getRequest().ratio;
		
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedView = inflater.inflate(detailLayout.layout, null);
		inflatedView.setLayoutParams(params);
		
		// A row layout of 0 switches the view to single-action mode, where getActionView and
		// getTagView search the main layout.
		if(detailLayout.actionItem.layout == 0) {
			actionViews = null;
		}else {
			actionViews = new View[adItem.getCampaignCount()];
			for(int i=0; i<actionViews.length; i++) {
				View view = inflater.inflate(detailLayout.actionItem.layout, null);
				ViewGroup group = (ViewGroup) inflatedView.findViewById(detailLayout.idActionList);
				// If the container is missing, the row is still kept, so per-row lookups find its
				// children even though it is not on screen.
				if(group != null) {
					group.addView(view);
				}
				actionViews[i] = view;
			}
		}
		
		addView(inflatedView);
		
		// The "more" button replaces the summary with the full description once and then hides
		// itself.
		TextView btnDesc = (TextView) getDescButton();
		if(btnDesc != null) {
			btnDesc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					expandDescription();
					v.setVisibility(GONE);
				}
			});
		}
	}

	/**
	 * Fills every view the layout defines; each getter may return null, so every view is optional
	 * and is skipped when absent.
	 */
	private void bindContent(Context context) {
		AdCampaignItem campaign = adItem.getCampaign(0);
		
		// The content frame stays hidden unless a feature image or video is placed in it.
		ViewGroup contentView = getContentView();
		if(contentView != null) {
			contentView.setVisibility(View.GONE);
		}
		if(adItem.getFeatureImageUrl() != null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			featureImageView = new ImageView(context);
			featureImageView.setLayoutParams(params);
			featureImageView.setAdjustViewBounds(true);
			// Loading is asynchronous; the view is added now and gets its bitmap, or is hidden,
			// when the loader finishes.
			loadFeatureImage(adItem, featureImageView);
			
			if(contentView != null) {
				contentView.setVisibility(View.VISIBLE);
				contentView.removeAllViews();
				contentView.addView(featureImageView);
			}
		}

		// Video is skipped when campaign 0's action id is 3. A YouTube id wins over a plain video
		// URL, and either one replaces the feature image because setFeatureContent clears the
		// frame.
		if(campaign.actionId != 3) {
			if (!Utils.isNull(adItem.youtubeId)) {
				playYoutubeVideo(contentView, false);
			} else if (!Utils.isNull(adItem.videoUrl)) {
				playFeaturedVideo(contentView);
			}
		}
		
		TextView headerTitleView = getHeaderTitleView();
		if(headerTitleView != null) {
			// Campaign type 400 uses its own header title and, further down, shows the price block
			// and uses colour index 1.
			headerTitleView.setText((adItem.getCampnType() == 400) ?
					ServerConfig.getInstance().cpsHeaderTitle : ServerConfig.getInstance().headerTitle);
			if(detailLayout.tag.tcHeaderTitle != 0) {
				headerTitleView.setTextColor(detailLayout.tag.tcHeaderTitle);
			}
		}
		View headerTitleBg = getHeaderBgView();
		if(headerTitleBg != null) {
			if(detailLayout.tag.bgHeaderTitle != 0) {
				headerTitleBg.setBackgroundColor(detailLayout.tag.bgHeaderTitle);
			}
		}
		
		ImageView iconView = getIconView();
		if (iconView != null) {
			// Without an icon URL, the icon comes from the local cache, keyed by app id and update
			// time.
			String iconUrl = adItem.getIconUrl();
			if (iconUrl == null || iconUrl.equals("")) {
				Bitmap bmp = IconCache.getInstance().loadFreshFileBitmap(context, adItem.getAppId(), adItem.getUpdatedAt());
				iconView.setImageBitmap(bmp);
			} else {
				IconLoader il = new IconLoader(context);
				il.loadIconByUrl(iconView, iconUrl);
			}
		}
		
		TextView titleView = getTitleView();
		if(titleView != null) {
			titleView.setText(adItem.getTitle());
		}
		TextView subtitleView = getSubtitleView();
		if(subtitleView != null) {
			// Spaces become non-breaking spaces so the subtitle does not wrap between words.
			subtitleView.setText(adItem.getSubtitle().replace(" ", "\u00a0"));
		}
		
		TextView secondTitleView = getSecondTitleView();
		if(secondTitleView != null) {
			secondTitleView.setText(adItem.getTitle());
		}
		TextView secondSubtitleView = getSecondSubtitleView();
		if(secondSubtitleView != null) {
			secondSubtitleView.setText(adItem.getSubtitle().replace(" ", "\u00a0"));
		}
		
		// Formatted once and shared by both point views.
		String pointText = Utils.setNumDecimal(adItem.getPointAmount());
		TextView pointView = getPointView();
		if(pointView != null) {
			pointView.setText(pointText);
		}
		TextView unitView = getUnitView();
		if(unitView != null) {
			unitView.setText(adItem.getPointUnit());
		}
		
		TextView secondPointView = getSecondPointView();
		if(secondPointView != null) {
			secondPointView.setText(pointText);
		}
		TextView secondUnitView = getSecondUnitView();
		if(secondUnitView != null) {
			secondUnitView.setText(adItem.getPointUnit());
		}
		
		// 가격 처리
		View priceLayout = getPriceLayout();
		if (priceLayout != null) {
			if (adItem.getCampnType() == 400) {
				priceLayout.setVisibility(View.VISIBLE);
					
				// "#,###" groups thousands, so 12900 becomes "12,900" before the currency suffix
				// is appended.
				NumberFormat formatter = new DecimalFormat("#,###");
				
				TextView orgPriceView = getOrgPriceView();
				// A price of zero or less leaves the view's inflated text unchanged.
				if (orgPriceView != null && adItem.originalPrice > 0) {
					orgPriceView.setText(formatter.format(adItem.originalPrice) + "원");
					// OR-ing the flag adds strike-through while keeping any existing paint flags.
					orgPriceView.setPaintFlags(orgPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				
				TextView prdPriceView = getPrdPriceView();
				if (prdPriceView != null && adItem.productPrice > 0) {
					prdPriceView.setText(formatter.format(adItem.productPrice) + "원");
				}
				
				//원가와 타임세일 가격이 같을 때 원가에 취소선 그어진채 노출되는 것 제거
				if (adItem.originalPrice == adItem.productPrice && orgPriceView != null) {
					orgPriceView.setVisibility(View.GONE);
				}
			} else {
				priceLayout.setVisibility(View.GONE);
			}
		}
		
		// 캠페인 유형
		TextView campnTypeView = getCampnTypeView();
		if (campnTypeView != null) {
			int campnType = adItem.getCampnType();
			
			// Only type 400 selects the second colour and background entry; every other type uses
			// index 0.
			int idx = 0;
			if (campnType == 400) {
				idx = 1;
			}
			campnTypeView.setTextColor(detailLayout.campn.getTextColor(idx));
			int bg = detailLayout.campn.getBackgroundRes(idx);
			// A background resource of 0 keeps the layout's own background.
			if (bg != 0) {
				campnTypeView.setBackgroundResource(bg);
			}
			
			// Any type not listed falls through to campnDefault.
			campnTypeView.setText(campnType == 100 ? ServerConfig.getInstance().campnFirstSell :
									campnType == 101 ? ServerConfig.getInstance().campnBest :
									campnType == 102 ? ServerConfig.getInstance().campnNew :
									campnType == 103 ? ServerConfig.getInstance().campnSpecial :
									campnType == 104 ? ServerConfig.getInstance().campnPlusOne :
									campnType == 105 ? ServerConfig.getInstance().campnPlusTwo : 
									campnType == 106 ? ServerConfig.getInstance().campnPlusRetention :
									campnType == 107 ? ServerConfig.getInstance().campnSpecialPpa :
									campnType == 108 ? ServerConfig.getInstance().campnSpecialNew : 
									campnType == 109 ? ServerConfig.getInstance().campnMyCampaign : 
									campnType == 199 ? ServerConfig.getInstance().campnPlusBonus : 
										
									campnType == 200 ? ServerConfig.getInstance().campnPlusOneBonus :
									campnType == 201 ? ServerConfig.getInstance().campnPlusTwoBonus :
									campnType == 202 ? ServerConfig.getInstance().campnPlusThreeBonus :
									campnType == 203 ? ServerConfig.getInstance().campnPlusNoAction :
									campnType == 204 ? ServerConfig.getInstance().campnPlusReaction : 
									campnType == 205 ? ServerConfig.getInstance().campnPlusConsumn : 
									campnType == 206 ? ServerConfig.getInstance().campnPlusOneDayBonus : 
									campnType == 207 ? ServerConfig.getInstance().campnPlusExtraBonus :
									campnType == 299 ? ServerConfig.getInstance().campnDevColBest :
										
									campnType == 300 ? ServerConfig.getInstance().campnDevColNew :
									campnType == 301 ? ServerConfig.getInstance().campnDevColSpecial :
									campnType == 302 ? ServerConfig.getInstance().campnDevColPlusOne :
									campnType == 399 ? ServerConfig.getInstance().campnRewardPreOpen : 
									
									campnType == 400 ? ServerConfig.getInstance().campnRewardPlusHint : 
									campnType == 402 ? ServerConfig.getInstance().campnCpa : 
									ServerConfig.getInstance().campnDefault);
			campnTypeView.setVisibility(View.VISIBLE);
		}
		
		// In single-action mode only campaign 0 is rendered; otherwise there is one pass per row,
		// with i indexing both the campaign and the row.
		int size = (actionViews == null)  ? 1 : actionViews.length;
		for(int i=0; i<size; i++) {
			// Each row uses its own campaign's points, while the unit text is the item-wide unit.
			String pointAmount = ServerConfig.getInstance().formatPoint(adItem.getCampaign(i).pointAmount);
			
			TnkAdTagLayout tEL = detailLayout.tag;
			String normalFormat = tEL.tagNormalFormat;
			String pointFormat = tEL.pointFormat;
			String unitFormat = tEL.pointUnitFormat;
			
			TextView tagView = getTagView(i);
			
			TextView tagPointView = getTagPointView(i);
			TextView unitView2 = getTagUnitView(i);
			
			if (tagPointView != null) {
				// Templates substitute {point} and {unit} before HTML parsing; for example,
				// "+{point} {unit}" with point text "500" and unit "P" gives "+500 P".
				String pointText2 = pointFormat.replace("{point}", pointAmount).replace("{unit}", adItem.getPointUnit());
				tagPointView.setText(Utils.fromHtml(pointText2));
				// Point and unit views share tag text colour index 0; a value of 0 keeps the
				// layout colour.
				int tc = detailLayout.tag.getTextColor(0);
				if (tc != 0) {
					tagPointView.setTextColor(tc);
				}
			}
			
			if (unitView2 != null) {
				String unitText = unitFormat.replace("{point}", pointAmount).replace("{unit}", adItem.getPointUnit());
				unitView2.setText(Utils.fromHtml(unitText));
				int tc2 = detailLayout.tag.getTextColor(0);
				if (tc2 != 0) {
					unitView2.setTextColor(tc2);
				}
			}
			
			if(tagView != null) {
				String tagText = normalFormat.replace("{point}", pointAmount).replace("{unit}", adItem.getPointUnit());
				
				tagView.setText(Utils.fromHtml(tagText));
				// text color
				if (detailLayout.tag.getTextColor(0) != 0) {
					tagView.setTextColor(detailLayout.tag.getTextColor(0));
				}
				
				// background color
				int bg = detailLayout.tag.getBackgroundRes(0);
				if (bg != 0) {
					tagView.setBackgroundResource(bg);;
				}
			}
			
			// Each campaign supplies its own action message, rendered as HTML.
			String actionText = adItem.getCampaign(i).getMessage(getContext());
			TextView actionView = getActionView(i);
			if(actionView != null) {
				actionView.setText(Utils.fromHtml(actionText));
			}
		}
			
		TextView descView = getAppDescView();
		View separatorView = getAppDescSeparator();
		View actionView = getDescButton();
		
		if (actionView != null) { // 더보기 색상
			// The colour is applied only when the button is a TextView; any exception here is
			// swallowed and binding continues.
			try {
				int tc = detailLayout.tag.tcDescButton;
				if (tc != 0 && actionView instanceof TextView) {
					((TextView)actionView).setTextColor(tc);
				}
			} catch (Exception e) {
			}
		}
		
		if(descView != null) {
			// create description summary 
			String desc = adItem.getAppDescription();
			
			if (desc != null && desc.length() > 0) {
				// Builds a summary of at most five lines, stopping early once more than 150
				// characters have been collected.
				String[] lines = desc.split("\n");
				
				StringBuilder buff = new StringBuilder();
				
				boolean existMore = false;
				for(int i=0; i<lines.length; i++) {
					buff.append(lines[i]);
					
					if ((i >= 4 && i != lines.length - 1) || buff.length() > 150) {
						existMore = true;
						break;
					}
					
					buff.append("\n");
				}
				descView.setText(buff.toString());
				
				// The "more" button stays only when something was actually cut off.
				if (!existMore && actionView != null) {
					actionView.setVisibility(View.GONE);
				}
			} else {
				// A null or empty description hides the text, its button and its separator.
				descView.setVisibility(View.GONE);
				if (actionView != null) {
					actionView.setVisibility(View.GONE);
				}
				if (separatorView != null) {
					separatorView.setVisibility(View.GONE);
				}
			}
		} else {
			// When the layout has no description view, the button and separator are hidden because
			// there is nothing to expand.
			if (actionView != null) {
				actionView.setVisibility(View.GONE);
			}
			if (separatorView != null) {
				separatorView.setVisibility(View.GONE);
			}
		}

		// join desc
		TextView instPathView = getJoinDescView();
		if(instPathView != null) {
			String desc = adItem.getJoinDescription();
			// An empty join description falls back to server-configured text, chosen by whether
			// the item is web content.
			if(Utils.isNull(desc)) {
				if (adItem.isWebContents()) {
					desc = ServerConfig.getInstance().webContentsDesc;
				} else {
					desc = ServerConfig.getInstance().defaultJoinDesc;
				}
			}
			instPathView.setText(Utils.makeBulletSpannableV2(desc));
		}
		
		View close = getCancelView();
		if(close != null) {
			// The close button behaves like the back key.
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					removeFromParent();
				}
			});
		}
	}
	
	private View getDescButton() {
		return findViewById(detailLayout.idDescButton);
	}
	
	private View getAppDescSeparator() {
		return findViewById(detailLayout.idAppDescSeparator);
	}

	private TextView getAppDescView() {
		return (TextView) findViewById(detailLayout.idAppDesc);
	}

	private TextView getConfirmView() {
		return (TextView) findViewById(detailLayout.idConfirm);
	}
	
	private TextView getSubtitleView() {
		return (TextView) findViewById(detailLayout.idSubtitle);
	}

	private View getHeaderBgView() {
		return findViewById(detailLayout.idHeaderTitleBg);
	}

	private ImageView getIconView() {
		return (ImageView) findViewById(detailLayout.idIcon);
	}
	
	private TextView getJoinDescView() {
		return (TextView) findViewById(detailLayout.idJoinDesc);
	}
	private TextView getOrgPriceView() {
		return (TextView) findViewById(detailLayout.idOrgPrice);
	}
	private TextView getPointView() {
		return (TextView) findViewById(detailLayout.idPoint);
	}
	/**
	 * The position is used only in multi-row mode; in single mode the loop only asks for position
	 * 0.
	 */
	private TextView getActionView(int position) {
		return actionViews == null
			? (TextView) findViewById(detailLayout.idAction)
			: (TextView) actionViews[position].findViewById(detailLayout.actionItem.idAction);
		
	}
	private TextView getTagView(int position) {
		return actionViews == null
			? (TextView) findViewById(detailLayout.idTag)
			: (TextView) actionViews[position].findViewById(detailLayout.actionItem.idTag);
		
	}

	/**
	 * These views exist only inside action rows, so single-action mode returns null and the
	 * binding loop skips them.
	 */
	private TextView getTagPointView(int position) {
		return actionViews == null
			? null
			: (TextView) actionViews[position].findViewById(detailLayout.actionItem.idTagPoint);
		
	}
	
	private TextView getTagUnitView(int position) {
		return actionViews == null
			? null
			: (TextView) actionViews[position].findViewById(detailLayout.actionItem.idTagUnit);
		
	}
	
	private TextView getCampnTypeView() {
		return (TextView) findViewById(detailLayout.idCampnType);
	}
	
	private TextView getCancelView() {
		return (TextView) findViewById(detailLayout.idCancel);
	}
	private ViewGroup getContentView() {
		return (ViewGroup) findViewById(detailLayout.idContent);
	}
	private TextView getHeaderTitleView() {
		return (TextView) findViewById(detailLayout.idHeaderTitle);
	}
	private TextView getPrdPriceView() {
		return (TextView) findViewById(detailLayout.idPrdPrice);
	}
	private ViewGroup getPriceLayout() {
		return (ViewGroup) findViewById(detailLayout.priceLayout);
	}
	private TextView getSecondConfirmView() {
		return (TextView) findViewById(detailLayout.idSecondConfirm);
	}
	private TextView getSecondSubtitleView() {
		return (TextView) findViewById(detailLayout.idSecondSubtitle);
	}
	private TextView getSecondUnitView() {
		return (TextView) findViewById(detailLayout.idSecondUnit);
	}
	private TextView getSecondPointView() {
		return (TextView) findViewById(detailLayout.idSecondPoint);
	}
	private TextView getSecondTitleView() {
		return (TextView) findViewById(detailLayout.idSecondTitle);
	}
	private TextView getTitleView() {
		return (TextView) findViewById(detailLayout.idTitle);
	}
	private TextView getUnitView() {
		return (TextView) findViewById(detailLayout.idUnit);
	}
		
	/**
	 * Worker thread that fetches the feature bitmap into the enclosing view's field and then
	 * signals the handler; it touches no views itself.
	 */
	private class FeaturedImageLoader extends Thread {
		private AdItem item;
		private Handler handler;

		public FeaturedImageLoader(AdItem item, Handler handler) {
			this.item = item;
			this.handler = handler;
		}

		@Override
		public void run() {
			// The bitmap may be null, in which case the handler hides the image.
			featureBitmap = item.loadFeaturedImage(getContext());
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * The Handler is created on the calling thread, so handleMessage runs on that thread's looper
	 * and can update the ImageView after the worker finishes.
	 */
	private void loadFeatureImage(AdItem item, ImageView view) {
		final ImageView imageView = view;
		
		if (imageView != null) {
			new FeaturedImageLoader(item, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (imageView != null) {
						if (featureBitmap != null) {
							imageView.setImageBitmap(featureBitmap);
						} else {
							imageView.setVisibility(View.GONE);
						}
					}
				}
			}).start();
		}
	}	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Back closes this screen and consumes the event; other keys are not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			removeFromParent();
			return true;
		}
		return false;
	}

	/**
     * 보여질때 버튼의 라벨과 핸들러를 설정한다.
     */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Buttons are rebuilt each time the window becomes visible, so after returning from
		// another app the label and handler match the current install state.
		if(visibility == VISIBLE) {
			TextView confirmView = getConfirmView();
			setupConfirmButton( confirmView );
			
			TextView secondconfirmView = getSecondConfirmView();
			setupConfirmButton( secondconfirmView );
			
			// Only the primary confirm button takes the configured text and background colours.
			int tc = detailLayout.tag.tcConfirm;
			if (tc != 0 && confirmView != null) {
				confirmView.setTextColor(tc);
			}
			int bg = detailLayout.tag.bgConfirm;
			if (bg != 0 && confirmView != null) {
				confirmView.setBackgroundColor(bg);
			}
		}
	}

    /**
     * 확인버튼의 핸들러 등록한다.
     */
	private void setupConfirmButton(TextView confirmView) {
		// Layouts without this button are allowed.
		if(confirmView == null) {
			return;
		}
		
		OnClickListener clickHandler = null;
		
		// Installed with a valid click: campaign 0's action id picks the flow. 0 asks for
		// confirmation and then requests the install reward, 3 goes through performAction, above
		// 100 launches the app for the attend reward, and any other value opens the app, falling
		// back to performAction if it is not installed.
		if(adItem.isInstalled(context) && adItem.hasValidClick(context)) {
			if(adItem.getCampaign(0).actionId == 0) {
				confirmView.setText(ServerConfig.getInstance().launchButtonText);
				clickHandler = new InstallConfirmClickListener();
			}else if(adItem.getCampaign(0).actionId == 3) {
				confirmView.setText(ServerConfig.getInstance().attendButtonText);
				clickHandler = new RequestClickListener();
			}else if (adItem.getCampaign(0).actionId > 100) {
				confirmView.setText(ServerConfig.getInstance().joinButtonText);
				clickHandler = new LaunchClickListener(adItem.getActionType() - 100);
			}else {
				confirmView.setText(ServerConfig.getInstance().installButtonText);
				clickHandler = new OpenAppClickListener();
			}
		}else {
			// Not yet done: the label comes from the item's buttonLabel, else the layout text for
			// type 400 or for other types, else the server default, with {unit} substituted. The
			// click always goes through performAction.
			if(!Utils.isNull(adItem.buttonLabel)) {
				String text = adItem.buttonLabel.replace("{unit}", adItem.getPointUnit());
				confirmView.setText(Utils.fromHtml(text));
			}else {
				if (adItem.getCampnType() == 400) {
					if (!Utils.isNull(detailLayout.confirmTextCPS)) {
						String text = detailLayout.confirmTextCPS.replace("{unit}", adItem.getPointUnit());
						confirmView.setText(Utils.fromHtml(text));
					} else {
						confirmView.setText(ServerConfig.getInstance().defaultConfirmText);
					}
				} else {
					if(!Utils.isNull(detailLayout.confirmText)) {
						String text = detailLayout.confirmText.replace("{unit}", adItem.getPointUnit());
						confirmView.setText(Utils.fromHtml(text));
					}else {
						confirmView.setText(ServerConfig.getInstance().defaultConfirmText);
					}
				}
			}
			clickHandler = new ProceedClickListener();
		}
		
		// clickHandler is assigned by every branch above.
		confirmView.setOnClickListener(clickHandler);
	}
	
	/**
	 * Rechecks installation at click time, because the app may have been removed after the label
	 * was chosen.
	 */
	private class LaunchClickListener implements OnClickListener {
		public LaunchClickListener(int id) {
		}
		@Override
		public void onClick(View view) {
			if (!adItem.isInstalled(context))
			{
				Toast.makeText(context, ServerConfig.getInstance().notInstalledMessage, Toast.LENGTH_LONG).show();
			} else {
				launchApp();
			}
		}
	}


    /**
     * 클림 요청 핸들러
     */
	private class RequestClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			performAction();
		}
	}
	
	
    /**
     * 확인 버튼 핸들러
     */
	private class ProceedClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			performAction();
		}
	}
	
	
	/**
	 * Shows the install confirmation dialog; the reward is requested only after a successful
	 * launch from it.
	 */
	private class InstallConfirmClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			showInstallConfirm();
		}
	}
	
	
    /**
     * 추가적으로 설치한 후 실행에 대한 핸들러
     */
	private class OpenAppClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// When the app is no longer installed, the normal reward flow is used instead of
			// launching.
			if (!adItem.isInstalled(context))
			{
				performAction();
			} else {
				try {
					// A successful launch closes the detail screen; a failure is logged and
					// reported in a toast.
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(adItem.getAppPackage());
					context.startActivity(intent);
					removeFromParent();
				} catch (Exception e) {
					Logger.e("app launch error : " + e.toString());
					Toast.makeText(context, ServerConfig.getInstance().launchErrorMessage, Toast.LENGTH_LONG).show();
				}				
			}
		}
	}
	

	/**
	 * Delivers the attend-reward result to onVerified. The weak reference lets the view be
	 * collected while a request runs, in which case the message is dropped.
	 */
	private static class VerifyHandler extends Handler {
		private final WeakReference<RewardDetailView> viewRef;
		public VerifyHandler(RewardDetailView view) {
			viewRef = new WeakReference<RewardDetailView>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			RewardDetailView view = viewRef.get();
			if(view != null) {
				view.onVerified();
			}
		}
	}
	

    /**
     * 설치 진입 후 핸들러
     */
	private static class CompleteHandler extends Handler {
		/**
		 * Same weak-reference pattern, delivering the install-reward result to onCompleted.
		 */
		private final WeakReference<RewardDetailView> viewRef;
		public CompleteHandler(RewardDetailView view) {
			viewRef = new WeakReference<RewardDetailView>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			RewardDetailView view = viewRef.get();
			if(view != null) {
				view.onCompleted();
			}
		}
	}
	
	
    /**
     * performAction 시 보류했다가 완료시 실행하는 핸들러
     */
	private static class ActionHandler extends Handler {
		/**
		 * Same pattern for the reward request started in performAction, resuming in runAction.
		 */
		private final WeakReference<RewardDetailView> viewRef;
		public ActionHandler(RewardDetailView view) {
			viewRef = new WeakReference<RewardDetailView>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			RewardDetailView view = viewRef.get();
			if(view != null) {
				view.runAction();
			}
		}
	}
	
	
	/**
	 * Field initialisers run before the constructor body on the constructing thread, so each
	 * handler uses that thread's looper and its callbacks run there.
	 */
	private final Handler actionHandler = new ActionHandler(this);
	private final Handler completeHandler = new CompleteHandler(this);
	private final Handler verifyHandler = new VerifyHandler(this);
	/**
	 * Install-reward result: on success the screen closes and completion is tracked; on error the
	 * message is shown in a toast and the screen stays open.
	 */
	private void onCompleted() {
		dismissProgress();
		
		String errorMsg = adItem.getErrorMessage();
		if(errorMsg == null) {
			removeFromParent();
			
			TrackingUtils.trackComplete(context);
		}else {
			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
		}
	}
	
	
    /**
     * 첫실행 완료 후 핸들러
     */
	private void onVerified() {
		// Like onCompleted, but it also records verification with the app id and attend date
		// before closing.
		dismissProgress();
		
		String errorMsg = adItem.getErrorMessage();
		if(errorMsg == null) {
			TrackingUtils.trackVerify(context, adItem.getAppId(), adItem.attendDate);

			removeFromParent();
			
			TrackingUtils.trackComplete(context);
		}else {
			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Also returned by parentLayout(). It must be set before an action-type-3 item's media
	 * activity closes, because that callback calls it directly.
	 */
	public void setAdListener(AdWallListView listener) {
		this.adListener = listener;
	}

	/**
	 * Only inflates; go through create() so the content is bound. The given id is applied with
	 * setId as is.
	 */
	RewardDetailView(Context context, AdItem aditem, TnkAdDetailLayout detailLayout, int viewId) {
		super(context);
		
		setId(viewId);
		
		this.adItem = aditem;
		
		this.detailLayout = detailLayout;
		
		inflateLayout(context);
	}
	
	/**
	 * Builds the plain video player for videoUrl; its listeners feed videoProgress, videoFinished
	 * and the frame size.
	 */
	private void playFeaturedVideo(final ViewGroup frame) {
		VideoPlayerView w = new VideoPlayerView(context, 1, false, 0, true);
		
		if (adItem.videoMute == 1) {
			w.setMuteOnStart(true);
		}
		
		// videoStart 0 autostarts only on Wi-Fi and 1 always autostarts; any other value leaves
		// autostart unset.
		if ( adItem.videoStart == 0 ) { // wifi일 경우만 자동 재생
			if ( Utils.isWifiConnected( context ) ) { 
				w.setAutoStart(true);
			}
		}else if ( adItem.videoStart == 1) { // 무조건 자동재생
			w.setAutoStart(true);
		}
		
		w.setVideoProgressListener(new VideoProgressListener(){
			@Override
			public void onProgress(int milSec) {
				videoProgress = milSec;
			}

			@Override
			public void onComplete(int milSec) {
			}

		});
		
		w.setVideoActionListener(new VideoActionListener() {
			@Override
			public void onVideoSizeChanged(int width, int height) {
				fitGroupToAspect(frame, width, height);
			}

			@Override
			public void onVideoEnded(View view) {
				videoFinished = true;
			}
			
		});
		
		// With no content frame, the player is built but never attached, and mediaStarted stays
		// false.
		if(frame != null) {
			w.setMediaPath(adItem.videoUrl);
			setFeatureContent(frame, w);
		}
	}

	/**
	 * Resizes the frame to the media's aspect ratio using this view's current size.
	 */
	private void fitGroupToAspect(final ViewGroup frame, final int mediaWidth,
			final int mediaHeight) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		
		float newWidth = 0, newHeight = 0;
		float ratioW = viewWidth / viewHeight;
		float ratioM = (float) mediaWidth / (float) mediaHeight;
		
		// When the view is wider than the media, height is capped at 80% of the view: view
		// 1920x1080 and media 720x1280 give scale 1080/1280*0.8 = 0.675, so 486x864. Otherwise the
		// width fills the view: view 1080x1920 and media 1280x720 give scale 0.84375, so 1080x607.
		if (ratioW > ratioM) {
			newHeight = viewHeight / mediaHeight;
			newHeight *= 0.8f;
			newWidth = newHeight * mediaWidth;
			newHeight *= mediaHeight;
		} else {
			newWidth = viewWidth / mediaWidth;
			newHeight = newWidth * mediaHeight;
			newWidth *= mediaWidth;
		}

		frame.getLayoutParams().width = (int) newWidth;
		frame.getLayoutParams().height = (int) newHeight;
		frame.requestLayout();
	}

	/**
	 * Gives the frame a full-width, 200dp-high, horizontally centred slot, replaces its children
	 * with the player, and marks media as started for the reward request.
	 */
	private void setFeatureContent(ViewGroup frame, ViewGroup content) {
		int newHeight = Utils.dip(200);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		frame.setLayoutParams(params);
		frame.removeAllViews();
		frame.addView(content);
		frame.setVisibility(View.VISIBLE);

		mediaStarted = true;
	}

	/**
	 * Package-visible so VideoReloadTask can rebuild the player after playback ends.
	 */
	void playYoutubeVideo(final ViewGroup frame, boolean isReload) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		YoutubePlayerView w = new YoutubePlayerView(context, 1, 0);
		w.setLayoutParams(params);
		
		if (adItem.videoMute == 1) {
			w.setMuteOnStart( true );
		}
		
		// A reload never autostarts and gets no progress listener, so videoProgress keeps the
		// value from the first playback.
		if (isReload) {
			w.setAutoStart( false );
		} else {
			if ( adItem.videoStart == 0 ) { // wifi일 경우만 자동 재생
				if ( Utils.isWifiConnected( context ) ) {
					w.setAutoStart(true);
				}
			}else if ( adItem.videoStart == 1) {
				w.setAutoStart(true);
			}
			
			w.setVideoProgressListener(new VideoProgressListener() {
	
				@Override
				public void onProgress(int milSec) {
					videoProgress = milSec;
				}
	
				@Override
				public void onComplete(int milSec) {
				}
	
			});
		}
		// When playback ends, this callback sets videoFinished and posts a reload with isReload
		// set to true.
		w.setVideoActionListener(new VideoActionCallback(this, frame));
		
		if(frame != null) {
			w.setYoutubeId(adItem.youtubeId);
			setFeatureContent(frame, w);
		}
	}
		
	/**
	 * 상세화면을 닫는다.
	 */
	@Override
	public void removeFromParent() {
		// Focus returns to the list before detaching, so key events go back to it.
		if(adListener != null) {
			adListener.requestFocus();
		}

		if ( getParent() != null && getParent() instanceof ViewGroup ) {
			((ViewGroup) getParent()).removeView(this);
		}
		
		// Recycling frees the feature image memory once the screen is gone.
		if (featureBitmap != null) {
			featureBitmap.recycle();
			featureBitmap = null;
		}
	}
	
	@Override
	public AdLayout parentLayout() {
		return adListener;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Cancels any pending gating toast so it does not outlive the screen.
		super.onDetachedFromWindow();
		if(toast != null) {
			toast.cancel();
			toast = null;
		}
	}
	
	/**
	 * On OK, checks that an installer package is recorded, launches the app, and requests the
	 * install reward only after a successful start; cancel does nothing.
	 */
	private void showInstallConfirm() {
		Utils.showAlert(context, "", ServerConfig.getInstance().installConfirmMessage, 
				ServerConfig.getInstance().okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String installerPackageName = context.getPackageManager().getInstallerPackageName(adItem.getAppPackage());
						// With no recorded installer, the reward is refused with a message.
						if(Utils.isNull(installerPackageName)) {
							Toast.makeText(context, ServerConfig.getInstance().installerMissingMessage, Toast.LENGTH_LONG).show();
						}else {
							Intent intent = Utils.getLaunchIntent(context, adItem.getAppPackage());
							if (intent != null) {
								try {
									context.startActivity(intent);
								} catch (Exception e) {
									Toast.makeText(context, ServerConfig.getInstance().launchFailedMessage, Toast.LENGTH_LONG).show();
									// A failed launch returns before the reward request.
									return;
								} 
								requestInstallReward();
							} else {
								Toast.makeText(context, ServerConfig.getInstance().launchFailedMessage, Toast.LENGTH_LONG).show();
							}
						}
					}
		  }, ServerConfig.getInstance().cancelText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// nothing to do
					}
			  
		  });
	}	
	
	/**
	 * 동영상 시청 조건을 확인한 뒤 리워드를 요청한다.
	 */
	private void performAction() {
		// Video check for items with media: a positive videoSkip needs that many milliseconds of
		// progress (videoSkip 5000 with progress 3200 shows the wait toast and stops), videoSkip 0
		// needs the video to have ended, and a negative value applies no check.
		if(adItem.hasMedia()) {
			// Cancelling first keeps repeated taps from stacking toasts.
			if(toast != null) {
				toast.cancel();
			}
			
			if(adItem.videoSkip > 0) {
				if(videoProgress < adItem.videoSkip) {
					toast = Toast.makeText(context,
							String.format(ServerConfig.getInstance().waitCountMessage, adItem.videoSkip),
							Toast.LENGTH_SHORT);
					toast.show();
						return;
				}
			}else if(adItem.videoSkip == 0) {
				if(!videoFinished) {
					toast = Toast.makeText(context, ServerConfig.getInstance().noClickMessage, Toast.LENGTH_SHORT);
					toast.show();
						return;
				}
			}
		}
		// The progress indicator stays up until runAction dismisses it on the handler's thread.
		showProgress(context);
		new Thread() {
			@Override
			public void run() {
				// The blocking request runs off the UI thread; its outcome is read later through
				// getErrorMessage.
				adItem.requestReward(context, mediaStarted);
				actionHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Runs on the handler's thread after the reward request returns.
	 */
	private void runAction() {
		dismissProgress();
		handleClick();
	}
	
	/**
	 * A non-null error shows an alert and keeps the screen open. Action type 3 opens the media
	 * activity with the item and closes this screen even if the start failed; other types go to
	 * the market and close only on success.
	 */
	private void handleClick() {
		String msg = adItem.getErrorMessage();
		if(msg != null) {
			Utils.showAlert(context, msg);
			return;
		}
		if(adItem.getActionType() == 3) {
			try {
				
				// Only the close callback does anything: it refreshes the list through adListener.
				AdMediaActivity.setVideoAdListener(new VideoAdListener() {
					
					@Override
					public void onVideoCompleted(boolean completed) {
						
					}
					
					@Override
					public void onShow() {
						
					}
					
					@Override
					public void onLoad() {
						
					}
					
					@Override
					public void onFailure(int errorCode) {
						
					}
					
					@Override
					public void onClose(int type) {
						Logger.d("############## onClose by detail view");
						adListener.updateAdList();
					}
				});
				
				// launch intent
				Intent intent = new Intent(context, AdMediaActivity.class);
				intent.putExtra("extra_aditem", adItem);
				context.startActivity(intent);

			} catch (Exception e) {
				Logger.e("failed to start video.");
			}
			removeFromParent();
		}else {
			adItem.gotoMarket(context, this, new OnCompleteListener() {
				@Override
				public void onSuccess() {
					removeFromParent();
				}
				@Override
				public void onFailure() {
				}
			});
		}
	}
	
	
    /**
     * Attend reward for the launch path; the result goes to onVerified through verifyHandler.
     */
    private void requestAttendReward() {
		new Thread() {
			@Override
			public void run() {
				adItem.requestRewardForAttend(context);
				
				Message msg = verifyHandler.obtainMessage();
				verifyHandler.sendMessage(msg);
			}
		}.start();
    }

	
    /**
     * Install reward after the confirmation dialog's launch; the result goes to onCompleted
     * through completeHandler.
     */
    private void requestInstallReward() {
		new Thread() {
			@Override
			public void run() {
				adItem.getRewardAmount(context);
				
				Message msg = completeHandler.obtainMessage();
				completeHandler.sendMessage(msg);
			}
		}.start();
    }
    
	/**
	 * The attend reward is requested only after a launch intent was found and started.
	 */
	private void launchApp() {
		Intent intent = Utils.getLaunchIntent(context, adItem.getAppPackage());
		if (intent != null) {
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, ServerConfig.getInstance().launchFailedMessage, Toast.LENGTH_LONG).show();
				return;
			}

			requestAttendReward();

		} else {
			Toast.makeText(context, ServerConfig.getInstance().launchFailedMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Replaces the summary with the full, untruncated description.
	 */
	private void expandDescription() {
		TextView descView = getAppDescView();
		if(descView != null) {
			descView.setText(adItem.getAppDescription() + "\n");
		}
	}
}

/*
 * Builds a list header that shows AdItem banners in a horizontally swiping ViewPager2 carousel.
 * BannerAdapter reports an effectively endless item count and maps each position back into the
 * real list with a modulo. ScalePageTransformer shrinks and fades the pages beside the centred
 * one. Tapping a banner runs launchItem, which calls requestReward on a worker thread and then
 * posts the item through WeakHandler, so openMarket runs on the handler's thread.
 */
package com.tnkfactory.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tnkfactory.ad.R;

import java.lang.ref.WeakReference;
import java.util.List;

/* package */ class BannerHeaderView extends RelativeLayout {

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    private ViewTreeObserver.OnScrollChangedListener scrollListener = null;

    public static BannerHeaderView create(Activity activity, List<AdItem> bannerItems) {
        // AbsListView layout params let the header be added to a list view, with full width and a
        // height that wraps the pager.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        BannerHeaderView listHeaderView = new BannerHeaderView(activity, bannerItems);
        listHeaderView.setLayoutParams(layoutParams);
        return listHeaderView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeListeners();
    }

    /**
     * Each listener is removed only if set and is then nulled, so calling this again, for example
     * on a later detach, does nothing.
     */
    private void removeListeners() {
        if (layoutListener != null) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        if (scrollListener != null) {
            this.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            scrollListener = null;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Messages sent from launchItem's worker thread are delivered on the thread whose Looper this
     * handler was bound to when the constructor ran.
     */
    private final Handler handler;

    public BannerHeaderView(Activity activity, List<AdItem> bannerItems) {
        super(activity);
        handler = new WeakHandler(this);
        setupPager(activity, bannerItems);
    }

    ////////let's make Banner using RecyclerView, ViewPager2////////

    private void setupPager(Activity activity, List<AdItem> bannerItems) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.com_tnk_offerwall_layout_header_banner, null);

        // Index 2 of Utils.getActivitySize is compared with the Configuration orientation
        // constants, so it holds the activity's orientation.
        int orientation = Utils.getActivitySize(activity)[2];

        ViewPager2 viewPager = view.findViewById(R.id.com_tnk_offerwall_layout_header_viewpager);
        viewPager.setAdapter(new BannerAdapter(getContext(), bannerItems));

        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Keeping three pages laid out on each side means neighbouring banners exist while the
        // transformer scales them in and out.
        viewPager.setOffscreenPageLimit(3);

        ScalePageTransformer scalePageTransformer = new ScalePageTransformer();
        RelativeLayout.LayoutParams layoutParams;

        // Portrait gives the pager 90dp of height and any other orientation gives 80dp, both
        // converted to pixels by Utils.dip.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip(90));
        } else {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip(80));
        }

        viewPager.setPageTransformer(scalePageTransformer);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        view.setLayoutParams(layoutParams);

        addView(view);
    }

    class ScalePageTransformer implements ViewPager2.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            // Pages more than one page width away are hidden. Worked example, position 0.1 with a
            // 300x100 page: scale = max(0.85, 0.9) = 0.9, vertMargin = 5, horzMargin = 15,
            // translationX = -15 + 2.5 = -12.5, alpha = 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.67.
            if (position < -1) {
                page.setAlpha(0f);
            } else if (position <= 1) {
                // Clamping at 0.85 keeps side pages at least 85% size, which also fixes alpha
                // between 0.5 and 1.
                float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                if (position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }

                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

                page.setAlpha(0.5f + (((scaleFactor - 0.85f) / (1 - 0.85f)) * (1 - 0.5f)));
            } else {
                page.setAlpha(0f);
            }
        }
    }

    ////////RecyclerView의 Adapter////////

    class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
        private Context context;
        private List<AdItem> items;

        @NonNull
        @Override
        public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.com_tnk_offerwall_item_banner_viewpager, parent, false);
            return new BannerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BannerAdapter.BannerViewHolder holder, int position) {
            // The adapter position can be as large as Integer.MAX_VALUE, so it is wrapped; with 3
            // items, position 7 becomes 1. The list must not be empty, because % by zero throws
            // ArithmeticException.
            position = position % items.size();

            final AdItem item = items.get(position);
            IconLoader loader = new IconLoader(context);

            // The image loads only when the item has a bannerUrl, but the address handed to the
            // loader comes from getLandingUrl().
            if (Utils.isNull(item.bannerUrl) == false) {
                String url = item.getLandingUrl();
                loader.loadIconByUrl(holder.imageView, url);
            }

            // The listener captures this position's item, so a recycled holder gets a new listener
            // on every bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchItem(item);
                }
            });
        }

        public BannerAdapter(Context context, List<AdItem> bannerItems) {
            this.context = context;
            this.items = bannerItems;
        }

        @Override
        public int getItemCount() {
            // Reporting Integer.MAX_VALUE pages lets the user keep swiping in one direction, while
            // onBindViewHolder maps each page back onto the real items.
            return Integer.MAX_VALUE;
        }

        class BannerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public BannerViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.com_tnk_offerwall_fragment_viewpager_img);
            }
        }
    }

    //////////////////////////////////////////////////////

    private void launchItem(final AdItem adItem) {
        // requestReward runs off the main thread. The item travels in the message Bundle as a
        // Parcelable under "aditem". If requestReward throws, the exception is swallowed, no
        // message is sent and the market is never opened.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    adItem.requestReward(getContext(), false);
                    // callback to main thread
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("aditem", adItem);
                    message.setData(bundle);
                    handler.sendMessage(message);

                } catch (Exception ex) {

                }
            }
        };
        t.start();
    }

    /**
     * Only a weak reference to the view is held, so a pending message does not keep the view
     * alive. If the view has already been collected, the message is dropped.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<BannerHeaderView> ref;

        public WeakHandler(BannerHeaderView bannerHeaderView) {
            ref = new WeakReference<>(bannerHeaderView);
        }

        @Override
        public void handleMessage(Message msg) {
            final BannerHeaderView view = ref.get();
            if (view != null) {
                view.openMarket(msg);
            }
        }
    }

    /**
     * The item is read back under the same "aditem" key that launchItem wrote. Both completion
     * callbacks are empty, so the result of gotoMarket is ignored.
     */
    private void openMarket(Message msg) {
        Bundle bundle = msg.getData();
        AdItem adItem = bundle.getParcelable("aditem");
        adItem.gotoMarket(getContext(), BannerHeaderView.this, new AdLayout.OnCompleteListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
    }
}

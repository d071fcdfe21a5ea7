/*
 * Stacks a ViewPager and a row of dots in a FrameLayout. setImageResources builds a fresh adapter
 * over a copy of the URLs, plus one dot per image when there are at least two. A Handler task
 * turns the pager one page every 3 seconds and reposts itself, wrapping from the last page to the
 * first; startImageCycle and pushImageCycle start and stop it, and each page change recolours the
 * dots. Images load through the shared ImageLoader with the app's default options.
 */
package com.tormeria.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormeria.EcallApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播: a ViewPager of images loaded by URL with a row of dots, turning to the next image
 * every few seconds between startImageCycle and pushImageCycle. A tap reports the image's index
 * in the list passed to setImageResources.
 */
public class MyViewPagerBanners extends FrameLayout {

    /**
     * Delay in milliseconds both before the first turn and between turns.
     */
    private static final long CYCLE_DELAY = 3000;

    public interface PagerBannersListener {
        void onImageClick(int position, View imageView);
    }

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private List<String> imageUrls = new ArrayList<>();
    private PagerBannersListener listener;
    private Handler handler = new Handler();
    /**
     * Guards startImageCycle so that repeated calls do not queue a second copy of cycleTask and
     * double the speed.
     */
    private boolean cycling;

    private Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 images the task does not turn the page but still reposts itself, so the
            // timer keeps running until pushImageCycle.
            if (imageUrls.size() > 1) {
                // With 3 images, page 2 goes to (2+1) % 3 = 0, back to the first image.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrls.size());
            }
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public MyViewPagerBanners(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotsLayout = new LinearLayout(context);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The dots sit centred 8dp above the bottom edge.
        dotsParams.bottomMargin = dp(8);
        addView(dotsLayout, dotsParams);
        // Every page change, by swipe or by the timer, recolours the dots.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Replaces the images (it may be called again with a new list) and the click listener.
     */
    public void setImageResources(List<String> urls, PagerBannersListener listener) {
        // A copy, so later changes to the caller's list do not change what the adapter shows.
        this.imageUrls = new ArrayList<>(urls);
        this.listener = listener;
        dotsLayout.removeAllViews();
        // The size check inside the loop condition means that a single image gets no dots.
        for (int i = 0; i < imageUrls.size() && imageUrls.size() > 1; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.setMargins(dp(3), 0, dp(3), 0);
            dotsLayout.addView(dot, params);
        }
        viewPager.setAdapter(new BannerAdapter());
        // The first dot is marked to match the first page of the new adapter.
        selectDot(0);
    }

    public void startImageCycle() {
        if (!cycling) {
            cycling = true;
            handler.postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    public void pushImageCycle() {
        cycling = false;
        // Removing the callbacks also drops a turn that is already queued, so the pager stops at
        // once.
        handler.removeCallbacks(cycleTask);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            // A new oval per dot: white for the selected page and half-transparent white (alpha
            // 0x80) for the rest; a position with no dot leaves all of them dim.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            dotsLayout.getChildAt(i).setBackgroundDrawable(shape);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels by density, truncating; 6dp at density 2.75 gives 16.5, which
        // becomes 16.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so the view and key match by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, EcallApp.defaultOptions);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, and a null listener ignores taps.
                    if (listener != null) {
                        listener.onImageClick(position, v);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page view lets the ViewPager drop pages that are far from the current
            // one.
            container.removeView((View) object);
        }
    }
}

/*
 * Builds a horizontally scrolling row of tab views, one per ViewPager page, inside an inner
 * TabStrip that draws the selection bar and the dividers itself. setViewPager creates the tabs
 * from the adapter's page titles and attaches an internal listener to the pager. That listener
 * moves the bar and the scroll position as pages slide, and it forwards every event to an optional
 * outside listener. setCustomTabView and setDistributeEvenly only take effect if called before
 * setViewPager, since tabs are built only there. The colour setters redraw immediately.
 */
package com.solvorio.jagdaufsicht;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab-Leiste über dem ViewPager: ein Tab je Seite, der gewählte Tab wird in der
 * Indikatorfarbe unterstrichen, zwischen den Tabs stehen Trennlinien.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
        int getDividerColor(int position);
    }

    /**
     * A value of 0 means each tab is a plain TextView created in code.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private final TabStrip mTabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport lets the strip stretch to the full width when the tabs need less space,
        // which even distribution relies on.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        // The strip is the single direct child that a HorizontalScrollView allows.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Setting explicit colours switches the colorizer back to the strip's own arrays,
        // replacing any custom colorizer.
        mTabStrip.mColorizer = mTabStrip;
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setDividerColors(int... colors) {
        mTabStrip.mColorizer = mTabStrip;
        mTabStrip.mDividerColors = colors;
        mTabStrip.invalidate();
    }

    /** Bekommt die Seitenwechsel des ViewPagers weitergereicht. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /** Die Tab-Ansicht wird aus layoutResId erzeugt; textViewId 0: die Ansicht selbst ist die TextView. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed so a second call rebuilds the row. A null pager leaves the bar
        // empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null)
            return;
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        // The pager must already have an adapter when this runs.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View tabView = mTabViewLayoutId != 0
                    ? LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false)
                    : new TextView(getContext());
            // With textViewId 0, the inflated tab view itself must be a TextView, or the cast
            // fails.
            TextView tabTitleView = (TextView) (mTabViewTextViewId != 0 ? tabView.findViewById(mTabViewTextViewId) : tabView);
            tabTitleView.setText(viewPager.getAdapter().getPageTitle(i));
            if (mDistributeEvenly)
                mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            else
                mTabStrip.addView(tabView);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting the page makes the pager call onPageSelected, which moves the bar.
                    mViewPager.setCurrentItem(position);
                }
            });
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
        // This draws the bar under the current page before any scrolling happens.
        mTabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        // The scroll puts the tab's left edge, plus the offset's share of its width, at the view's
        // left. For example, left 300, width 200 and offset 0.5 scroll to 400.
        if (selectedChild != null)
            scrollTo(selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth()), 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Pages without a built tab do not move the bar, but they are still forwarded.
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
            if (mViewPagerPageChangeListener != null)
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null)
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            // Indikator gleich auf den neuen Tab; ein laufendes Scrollen führt ihn danach per onPageScrolled nach
            mTabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0);
            for (int i = 0; i < mTabStrip.getChildCount(); i++)
                mTabStrip.getChildAt(i).setSelected(position == i);
            if (mViewPagerPageChangeListener != null)
                mViewPagerPageChangeListener.onPageSelected(position);
        }
    }

    /** Innere Leiste mit den Tabs; zeichnet den Indikator unten und die Trennlinien. */
    private static class TabStrip extends LinearLayout implements TabColorizer {
        private final Paint mPaint = new Paint();
        private final float mDensity = getResources().getDisplayMetrics().density;
        /**
         * Both arrays start with one entry, so every tab uses the same colour until the setters
         * replace them.
         */
        int[] mIndicatorColors = {0xFF33B5E5};
        int[] mDividerColors = {0x20000000};
        TabColorizer mColorizer = this;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A ViewGroup skips onDraw by default, and without this line neither the bar nor the
            // dividers appear.
            setWillNotDraw(false);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        public int getIndicatorColor(int position) {
            // The modulo cycles through the colours: with two colours, tab 3 uses index 1. The
            // array must not be empty, or the modulo throws ArithmeticException.
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        @Override
        public int getDividerColor(int position) {
            return mDividerColors[position % mDividerColors.length];
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            // The bar is drawn only when the selected index has a tab. With no children, nothing
            // at all is drawn.
            if (mSelectedPosition < childCount) {
                View selectedTab = getChildAt(mSelectedPosition);
                float left = selectedTab.getLeft();
                float right = selectedTab.getRight();
                // Beim Wischen wandert der Indikator anteilig zum nächsten Tab
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    View nextTab = getChildAt(mSelectedPosition + 1);
                    left += mSelectionOffset * (nextTab.getLeft() - left);
                    right += mSelectionOffset * (nextTab.getRight() - right);
                }
                mPaint.setColor(mColorizer.getIndicatorColor(mSelectedPosition));
                // The bar is 3 dp high and sits along the bottom edge.
                canvas.drawRect(left, height - 3 * mDensity, right, height, mPaint);
            }
            // A divider is drawn at the right edge of every tab except the last, 1 dp wide,
            // covering the middle half of the height.
            for (int i = 0; i < childCount - 1; i++) {
                int x = getChildAt(i).getRight();
                mPaint.setColor(mColorizer.getDividerColor(i));
                canvas.drawRect(x, height / 4f, x + mDensity, height * 3 / 4f, mPaint);
            }
        }
    }
}

/*
 * Horizontally scrolling row of tab views kept in step with a ViewPager. setViewPager must come
 * after the pager has its adapter and after setCustomTabView. It inflates one tab per adapter page
 * from the stored layout and makes each tab's click select its page. The page-change listener
 * passes the position and fraction to the inner TabStrip, which stores them and redraws, and also
 * scrolls this view to follow the tabs. The indicator appears only once a TabColorizer is set.
 */
package com.welrilix.utiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page titled with the adapter's page title, and a bar in
 * the colorizer's colour under the selected tab that follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Asked while drawing for the colour of the indicator under the given page's tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Both start at 0; a text view id of 0 means the inflated root is the TextView, but layout id
     * 0 cannot be inflated, so setCustomTabView is required before setViewPager.
     */
    private int _tabViewLayoutId, _tabViewTextViewId;
    private boolean _distributeEvenly;
    private ViewPager _viewPager;
    private final TabStrip _tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport lets the strip stretch to this view's full width, which evenly distributed
        // tabs need when they would not fill it.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        _tabStrip = new TabStrip(context);
        addView(_tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        _distributeEvenly = distributeEvenly;
    }

    /**
     * textViewId 0 means the inflated view is itself the TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        _tabViewLayoutId = layoutResId;
        _tabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        _tabStrip._colorizer = colorizer;
        _tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears any tabs built earlier before rebuilding them from the given pager's adapter.
        _tabStrip.removeAllViews();
        _viewPager = viewPager;
        _viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 as the pager moves from page position toward
                // position + 1.
                _tabStrip.onPageScrolled(position, positionOffset);
                View tab = _tabStrip.getChildAt(position);
                if (tab != null)
                    smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
        });

        PagerAdapter adapter = _viewPager.getAdapter();
        // The pager must already have an adapter; a null adapter throws here.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflated with the strip as parent but not attached, so the view gets
            // LinearLayout.LayoutParams, which the cast below relies on.
            View tabView = LayoutInflater.from(getContext()).inflate(_tabViewLayoutId, _tabStrip, false);
            TextView tabTitle = (TextView) (_tabViewTextViewId == 0 ? tabView : tabView.findViewById(_tabViewTextViewId));
            if (_distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Width 0 with weight 1 gives each tab an equal share of the strip width.
                lp.width = 0;
                lp.weight = 1;
            }
            tabTitle.setText(adapter.getPageTitle(i));
            // Copied into a final local so each click listener keeps its own page index.
            final int posicion = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _viewPager.setCurrentItem(posicion);
                }
            });
            _tabStrip.addView(tabView);
        }
        // Places the indicator under the current page at once, before any scroll event arrives.
        _tabStrip.onPageScrolled(_viewPager.getCurrentItem(), 0f);
    }

    /**
     * Row of tabs; after drawing them it draws the indicator under the selected one.
     */
    private static class TabStrip extends LinearLayout {

        private TabColorizer _colorizer;
        /**
         * Page the indicator starts from, and the fraction from 0 to 1 it has moved toward the
         * next tab.
         */
        private int _posicion;
        private float _desplazamiento;
        private final Paint _paint = new Paint();
        private final int _alturaIndicador;

        TabStrip(Context context) {
            super(context);
            // 3 dp converted to pixels, for example 9 px at density 3.0.
            _alturaIndicador = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int posicion, float desplazamiento) {
            _posicion = posicion;
            _desplazamiento = desplazamiento;
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Tabs are drawn first so the bar is painted over their bottom edge.
            super.dispatchDraw(canvas);
            View tab = getChildAt(_posicion);
            // No colorizer, or a position with no tab, means no indicator is drawn.
            if (_colorizer == null || tab == null)
                return;

            int izquierda = tab.getLeft(), derecha = tab.getRight();
            View siguiente = getChildAt(_posicion + 1);
            if (_desplazamiento > 0f && siguiente != null) {
                // Both edges are interpolated toward the next tab; left 0, next left 200 and
                // offset 0.25 give left 50.
                izquierda += (int) (_desplazamiento * (siguiente.getLeft() - izquierda));
                derecha += (int) (_desplazamiento * (siguiente.getRight() - derecha));
            }
            // The colour depends only on _posicion, so it changes when the pager reports a new
            // base page, not gradually during the slide.
            _paint.setColor(_colorizer.getIndicatorColor(_posicion));
            canvas.drawRect(izquierda, getHeight() - _alturaIndicador, derecha, getHeight(), _paint);
        }
    }
}

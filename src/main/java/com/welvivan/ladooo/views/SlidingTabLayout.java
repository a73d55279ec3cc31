/*
 * Holds the tab views in an inner TabStrip inside a horizontal scroll view. The setters only store
 * tab layout ids, text style, background and distribution. setViewPager reads them all at once to
 * inflate one tab per page, so any change made after it shows only on the next setViewPager. A
 * page change reaches pageListener, which calls select to mark the tab, move the underline and
 * centre the tab, then forwards the event. A tab tap only sets the pager's current item, which
 * leads into that same path.
 */
package com.welvivan.ladooo.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.ladooo.R;
import com.welvivan.ladooo.adapter.ViewPagerAdapter;

/**
 * A row of tabs bound to a ViewPager: one tab a page, built from a custom tab layout with the
 * page's title and, from a ViewPagerAdapter, its icon and badge count. The selected tab is marked
 * selected (for selector drawables and colours) and, unless setVisible(false), underlined. Tapping
 * a tab shows its page; page events are handed on to the listener given here.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip strip;
    /**
     * Resource and view ids; 0 in the icon, badge or background id means that part is left alone.
     */
    private int tabLayoutId;
    private int tabTextId;
    private int tabIconId;
    private int tabBadgeId;
    private int tabBackgroundId;
    /**
     * 0 keeps the size set by the tab layout.
     */
    private int textSizeSp;
    private ColorStateList textColor;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * The caller's listener; pageListener forwards all three callbacks to it when it is set.
     */
    private ViewPager.OnPageChangeListener listener;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The tab is marked before the caller hears of the new page.
            select(position);
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroll view's width, which even distribution needs
        // so the weights can fill it.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        setCustomTabView(layoutResId, textViewId, 0, 0);
    }

    public void setCustomTabView(int layoutResId, int textViewId, int iconViewId) {
        setCustomTabView(layoutResId, textViewId, iconViewId, 0);
    }

    public void setCustomTabView(int layoutResId, int textViewId, int iconViewId, int badgeViewId) {
        tabLayoutId = layoutResId;
        tabTextId = textViewId;
        tabIconId = iconViewId;
        tabBadgeId = badgeViewId;
    }

    /** The background drawable of each tab, e.g. a selector. */
    public void setResourceId(int drawableId) {
        tabBackgroundId = drawableId;
    }

    public void setTextSize(int sp) {
        textSizeSp = sp;
    }

    public void setTextColor(ColorStateList color) {
        textColor = color;
    }

    /** Whether the selected tab is underlined. */
    public void setVisible(boolean visible) {
        strip.indicatorVisible = visible;
        strip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Builds the tabs anew from the pager's adapter, e.g. to show changed badge counts. */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Detaching from the old pager stops it from selecting tabs in this layout.
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        strip.removeAllViews();
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageListener);
        // The pager must have an adapter before this call.
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = inflater.inflate(tabLayoutId, strip, false);
            TextView title = (TextView) tab.findViewById(tabTextId);
            title.setText(adapter.getPageTitle(i));
            if (textSizeSp > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            }
            if (textColor != null) {
                title.setTextColor(textColor);
            }
            if (adapter instanceof ViewPagerAdapter) {
                ViewPagerAdapter tabsAdapter = (ViewPagerAdapter) adapter;
                // Icons and badges come only from a ViewPagerAdapter; any other adapter gives
                // titles only.
                if (tabIconId != 0) {
                    ((ImageView) tab.findViewById(tabIconId)).setImageResource(tabsAdapter.getDrawable(i));
                }
                if (tabBadgeId != 0) {
                    TextView badge = (TextView) tab.findViewById(tabBadgeId);
                    int count = tabsAdapter.getBadges(i);
                    badge.setText(String.valueOf(count));
                    // A count of 0 or less hides the badge.
                    badge.setVisibility(count > 0 ? VISIBLE : GONE);
                }
            }
            if (tabBackgroundId != 0) {
                tab.setBackgroundResource(tabBackgroundId);
            }
            if (distributeEvenly) {
                // Inflating with the strip as parent gives LinearLayout params. Width 0 with
                // weight 1 splits the row equally, so 4 tabs each get a quarter.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                params.width = 0;
                params.weight = 1;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the page lets pageListener do the selecting.
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab);
        }
        // Marks the pager's current page without waiting for a page event.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        // TabStrip.onDraw reads this value, and invalidate makes it redraw the underline.
        strip.selected = position;
        strip.invalidate();
        // An out-of-range position marks no tab, and then neither the scroll nor the underline
        // happens.
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // Centres the tab: with a 400 px view and a tab at left 500 with width 100, the scroll
            // goes to 350. HorizontalScrollView clamps values past either end.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /** The row of tabs; it draws the line under the selected one. */
    private static class TabStrip extends LinearLayout {

        private final Paint indicator = new Paint();
        private final int indicatorHeight;
        boolean indicatorVisible = true;
        int selected;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so without this the underline would never be
            // drawn.
            setWillNotDraw(false);
            TypedValue accent = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
            // With references resolved, data holds the theme's accent colour.
            indicator.setColor(accent.data);
            // 3 dp, which is 9 px at density 3.
            indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (indicatorVisible && tab != null) {
                // Spans the selected tab's width along the strip's bottom edge.
                canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicator);
            }
        }
    }
}

/*
 * Lays tabs out as an equal-width row of text views; a tap or a pager page change calls select,
 * which recolours the old and new tabs before telling the listener.
 */
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Material's TabLayout: tabs that fill a row, show their text and select on a tap. */
public class TabLayout extends LinearLayout {
    public static final int GRAVITY_FILL = 0;

    private final List<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private OnTabSelectedListener listener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.mark(selected == null);
        if (selected == null) selected = tab;
    }

    /**
     * An out-of-range index throws here, while Material's getTabAt returns null.
     */
    public Tab getTabAt(int index) {
        return tabs.get(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * The gravity is ignored, unlike Material, which applies it to the tabs.
     */
    public void setTabGravity(int gravity) {
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        final TextView view = new TextView(getContext());
        int position;

        Tab() {
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> select());
        }

        void mark(boolean on) {
            view.setSelected(on);
            view.setBackgroundColor(on ? Color.rgb(21, 101, 192) : Color.LTGRAY);
            view.setTextColor(on ? Color.WHITE : Color.BLACK);
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            Tab old = selected;
            if (old == this) {
                if (listener != null) listener.onTabReselected(this);
                return;
            }
            selected = this;
            old.mark(false);
            mark(true);
            if (listener != null) {
                listener.onTabUnselected(old);
                listener.onTabSelected(this);
            }
        }
    }

    /** Selects the tab of the page that the pager shows. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageSelected(int position) {
            tabLayout.getTabAt(position).select();
        }
    }
}

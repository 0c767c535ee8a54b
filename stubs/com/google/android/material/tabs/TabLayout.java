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

/** Stand-in for Material's TabLayout (shrunk names): tabs that fill a row, show their text and select on a tap. */
public class TabLayout extends LinearLayout {
    public static final int GRAVITY_FILL = 0;

    private final List<f> tabs = new ArrayList<>();
    private f selected;
    private c listener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public f a() {
        return new f();
    }

    public void a(f tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.mark(selected == null);
        if (selected == null) selected = tab;
    }

    public f a(int index) {
        return tabs.get(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void setTabGravity(int gravity) {
    }

    public void setOnTabSelectedListener(c listener) {
        this.listener = listener;
    }

    /** Selected, unselected, reselected. */
    public interface c {
        void a(f tab);

        void b(f tab);

        void c(f tab);
    }

    public class f {
        final TextView view = new TextView(getContext());
        int position;

        f() {
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> e());
        }

        void mark(boolean on) {
            view.setSelected(on);
            view.setBackgroundColor(on ? Color.rgb(21, 101, 192) : Color.LTGRAY);
            view.setTextColor(on ? Color.WHITE : Color.BLACK);
        }

        public f a(CharSequence text) {
            view.setText(text);
            return this;
        }

        public int c() {
            return position;
        }

        public void e() {
            f old = selected;
            if (old == this) {
                if (listener != null) listener.c(this);
                return;
            }
            selected = this;
            old.mark(false);
            mark(true);
            if (listener != null) {
                listener.b(old);
                listener.a(this);
            }
        }
    }

    /** Selects the tab of the page that the pager shows. */
    public static class g implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public g(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageSelected(int position) {
            tabLayout.a(position).e();
        }
    }
}

package androidx.viewpager.widget;

import android.app.FragmentManager;

import androidx.f.a.c;

/** Stand-in for AndroidX's fragment pager adapter: the fragment of each page of a ViewPager. */
public abstract class PagerAdapter {
    final FragmentManager fragmentManager;

    protected PagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract c getItem(int position);

    public abstract int getCount();
}

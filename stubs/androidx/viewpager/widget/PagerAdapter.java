/*
 * Carries the FragmentManager and getItem that ViewPager pages through; AndroidX's PagerAdapter
 * has neither.
 */
package androidx.viewpager.widget;

import android.app.Fragment;
import android.app.FragmentManager;

/** Stand-in for AndroidX's fragment pager adapter: the fragment of each page of a ViewPager. */
public abstract class PagerAdapter {
    final FragmentManager fragmentManager;

    protected PagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();
}

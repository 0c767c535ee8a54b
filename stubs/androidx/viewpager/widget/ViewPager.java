/*
 * Shows only the current page's fragment, with no swiping; an out-of-range setCurrentItem is
 * ignored here, whereas AndroidX's ViewPager clamps it.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AndroidX's ViewPager: shows the adapter's fragment for the current page inside itself. */
public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        show();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void setCurrentItem(int item) {
        if (item == current || item < 0 || item >= adapter.getCount()) return;
        current = item;
        show();
        for (OnPageChangeListener listener : listeners) listener.onPageSelected(item);
    }

    private void show() {
        adapter.fragmentManager.beginTransaction().replace(getId(), adapter.getItem(current)).commit();
    }
}

/*
 * Supplies the pager with a new fragment for each tab position: the login form, the log, the
 * payload editor, then About.
 */
package io.github.norvedor.openvpnssl.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.viewpager.widget.PagerAdapter;

import io.github.norvedor.openvpnssl.ui.fragment.AboutFragment;
import io.github.norvedor.openvpnssl.ui.fragment.AuthFragment;
import io.github.norvedor.openvpnssl.ui.fragment.LogFragment;
import io.github.norvedor.openvpnssl.ui.fragment.PayloadFragment;

public class TabPagerAdapter extends PagerAdapter {
    private final int count;

    public TabPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AuthFragment();
            case 1:
                return new LogFragment();
            case 2:
                return new PayloadFragment();
            // Any other position, whether negative or from 3 up, gets an About page, so the count
            // passed in alone decides how many tabs show; each call builds a new fragment.
            default:
                return new AboutFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}

/*
 * Sets up the main screen. It copies assets and checks the app name through AppUtils, then builds
 * a four-tab TabLayout kept in step with a ViewPager in both directions. It also binds to
 * OpenVPNService for the whole life of the activity, binding in onCreate and unbinding in
 * onDestroy. The binder is kept in a static field so that fragments such as AuthFragment can reach
 * the service through MainActivity.vpnService. That field is null until the service connects and
 * again after it disconnects.
 */
package io.github.norvedor.openvpnssl.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.github.norvedor.openvpnssl.adapter.TabPagerAdapter;
import io.github.norvedor.openvpnssl.core.OpenVPNService;
import io.github.norvedor.openvpnssl.core.VpnServiceInterface;
import io.github.norvedor.openvpnssl.cqkssl.R;
import io.github.norvedor.openvpnssl.util.AppUtils;
import io.tables.LookupTable;

public class MainActivity extends Activity {

    /**
     * Static, so every instance and every fragment shares one value; the latest connection
     * overwrites it, and any instance's onServiceDisconnected clears it.
     */
    public static VpnServiceInterface vpnService;

    String tag = MainActivity.class.getSimpleName();

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            vpnService = VpnServiceInterface.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            vpnService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before any views are wired, on every onCreate, including when the activity is
        // recreated.
        AppUtils.installAssets(this);
        AppUtils.checkAppName(this);

        final TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(LookupTable.decodeString(0)));
        tabLayout.addTab(tabLayout.newTab().setText(LookupTable.decodeString(1)));
        tabLayout.addTab(tabLayout.newTab().setText(LookupTable.decodeString(2)));
        tabLayout.addTab(tabLayout.newTab().setText(LookupTable.decodeString(3)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);
        // The adapter receives the tab count (four here), so the pager has one page for each tab
        // added above.
        final TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager updates the selected tab; the tab listener below does the reverse, so
        // the two stay matched.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(LookupTable.decodeString(4));
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

        // Only the first callback acts: it passes tab.getPosition() to setCurrentItem. The other
        // two callbacks do nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the activity is torn down.
        unbindService(connection);
        super.onDestroy();
    }
}

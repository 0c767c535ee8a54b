/*
 * Builds the About page. It fills in the version line, then reads a license asset and shows it as
 * HTML, or shows fallback text when the asset can't be read.
 */
package io.github.norvedor.openvpnssl.ui.fragment;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import io.github.norvedor.openvpnssl.cqkssl.R;
import io.github.norvedor.openvpnssl.util.AppConfig;
import io.tables.LookupTable;

public class AboutFragment extends Fragment {

    private static final String TAG = AboutFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_about, container, false);

        final TextView license_txt = view.findViewById(R.id.license);
        TextView bld_ver = view.findViewById(R.id.version_name);
        // The version line is a format string filled with AppConfig.versionName.
        bld_ver.setText(String.format(LookupTable.decodeString(45), AppConfig.versionName));


        try {
            InputStream ip = getActivity().getAssets().open(LookupTable.decodeString(46));
            // available() is taken as the whole asset length, and a single read fills a buffer of
            // that size.
            int ln = ip.available();
            byte[] buff = new byte[ln];
            ip.read(buff);
            ip.close();

            // The bytes are decoded with the platform default charset.
            String data = new String(buff);
            Log.d(TAG, LookupTable.decodeString(47) + data);

            // API 24 (N) and later take a flags argument, and FROM_HTML_MODE_COMPACT is used
            // there; older releases only have the one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                license_txt.setText(Html.fromHtml(data, Html.FROM_HTML_MODE_COMPACT));
            } else {
                license_txt.setText(Html.fromHtml(data));
            }
        } catch (IOException e) {


            // Any IOException from opening or reading the asset puts this fixed text in place of
            // the license.
            license_txt.setText(LookupTable.decodeString(48));


        }
        return view;
    }
}

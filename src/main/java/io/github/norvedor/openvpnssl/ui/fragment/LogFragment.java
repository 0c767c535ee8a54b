/*
 * Builds a page whose text view holds the lines joined by VpnUtils.getLog.
 */
package io.github.norvedor.openvpnssl.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.github.norvedor.openvpnssl.core.VpnUtils;
import io.github.norvedor.openvpnssl.cqkssl.R;

/** The connection log, oldest line first, as it stands when the page opens. */
public class LogFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_log, container, false);
        ((TextView) view.findViewById(R.id.log)).setText(VpnUtils.getLog());
        return view;
    }
}

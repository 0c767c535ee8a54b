/*
 * Activity that takes a profile from its intent, gets VPN consent, starts OpenVPNService with the
 * profile as JSON, and finishes in every case.
 */
package io.github.norvedor.openvpnssl.process;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import org.json.JSONException;

import io.github.norvedor.openvpnssl.core.OpenVPNService;
import io.github.norvedor.openvpnssl.core.ProfileManager;
import io.github.norvedor.openvpnssl.core.VpnUtils;
import io.github.norvedor.openvpnssl.util.VpnProfile;
import io.tables.LookupTable;

/** Asks the system's consent to the VPN, then starts OpenVPNService with the profile. */
public class VPNProcess extends Activity {
    private static final int CONSENT = 1;

    private VpnProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String json = intent.getStringExtra(LookupTable.decodeString(93));
        // The second JSON extra is tried only when the first is missing; with neither, the third
        // extra is looked up as a saved profile's name.
        if (json == null) json = intent.getStringExtra(LookupTable.decodeString(95));
        try {
            profile = json != null ? VpnProfile.fromJson(json)
                    : ProfileManager.getInstance(this).getProfile(intent.getStringExtra(LookupTable.decodeString(102)));
        } catch (JSONException e) {
            VpnUtils.logException(e);
        }
        // Bad JSON or an unknown name leaves profile null, so nothing starts and no consent is
        // asked.
        if (profile == null) {
            finish();
            return;
        }
        Intent consent = VpnService.prepare(this);
        // prepare returns null when consent is already held, so the result handler runs directly
        // as if consent were granted.
        if (consent != null) startActivityForResult(consent, CONSENT);
        else onActivityResult(CONSENT, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused dialog starts nothing; finish runs either way.
        if (resultCode == RESULT_OK)
            startService(new Intent(this, OpenVPNService.class).putExtra(OpenVPNService.EXTRA_PROFILE, profile.serialize().toString()));
        finish();
    }
}

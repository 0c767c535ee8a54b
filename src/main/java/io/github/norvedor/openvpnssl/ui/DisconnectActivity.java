/*
 * Asks the user whether to end the VPN connection, while holding a binding to OpenVPNService. Each
 * time the activity resumes, it binds to the service and opens a three-button dialog; each pause
 * unbinds. Yes clears the stored profile through ProfileManager and asks the bound service to
 * disconnect. Reconnect starts VPNProcess with the current profile name. Any button, or cancelling
 * the dialog, finishes the activity. vpnService is only set while the binding is live, so a click
 * that comes before the service connects skips the disconnect call.
 */
package io.github.norvedor.openvpnssl.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import io.github.norvedor.openvpnssl.core.OpenVPNService;
import io.github.norvedor.openvpnssl.core.ProfileManager;
import io.github.norvedor.openvpnssl.core.VpnServiceInterface;
import io.github.norvedor.openvpnssl.core.VpnUtils;
import io.github.norvedor.openvpnssl.cqkssl.R;
import io.github.norvedor.openvpnssl.process.VPNProcess;
import io.tables.LookupTable;

public class DisconnectActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected; onClick
     * checks it before each use.
     */
    private VpnServiceInterface vpnService;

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

    /**
     * All three buttons send their clicks to this activity's onClick, which tells them apart by
     * its int argument; cancelling goes to onCancel.
     */
    private void showCancelDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_cancel);
        builder.setMessage(R.string.cancel_connection_query);
        builder.setNegativeButton(android.R.string.no, this);
        builder.setPositiveButton(android.R.string.yes, this);
        builder.setNeutralButton(R.string.reconnect, this);
        builder.setOnCancelListener(this);
        builder.show();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // i is one of the AlertDialog BUTTON_* constants; the negative button matches neither
        // branch and only reaches finish().
        if (i == AlertDialog.BUTTON_POSITIVE) {

            // The profile is cleared even when no service is bound, so the stored state goes away
            // whether or not disconnect can be sent.
            ProfileManager.clear(this);
            if (vpnService != null)
                try {
                    vpnService.disconnect(false);
                } catch (RemoteException e) {
                    VpnUtils.logException(e);
                }
        } else if (i == AlertDialog.BUTTON_NEUTRAL) {


            Intent in = new Intent(this, VPNProcess.class);
            in.putExtra(LookupTable.decodeString(102), VpnUtils.getProfileName());
            in.setAction(LookupTable.decodeString(103));
            startActivity(in);
        }
        // Reached after every button, so the activity closes whatever the choice.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the bindService in onResume, so each resume and pause cycle holds exactly one
        // binding.
        unbindService(connection);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(LookupTable.decodeString(101));
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // The dialog is shown at once, without waiting for the binding to complete.
        showCancelDialog();
    }
}

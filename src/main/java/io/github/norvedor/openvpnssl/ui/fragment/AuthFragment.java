/*
 * Collects a username, password, server and payload, turns them into a VPN config, and starts
 * VPNProcess with the resulting profile. onCreateView loads ConfigTables, fills both spinners with
 * sorted names, restores the last inputs from shared preferences, and sets the connect button's
 * tag from the AppConfig flags. In onClick, tag 1 means connect: it saves the inputs, writes a log
 * file and a config file, parses the config into a VpnProfile that ProfileManager stores and
 * activates, and then launches VPNProcess. Tag 0 means disconnect: it clears the profile and calls
 * disconnect through MainActivity.vpnService. The inputs are disabled while connected and enabled
 * again on disconnect.
 */
package io.github.norvedor.openvpnssl.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import io.github.norvedor.openvpnssl.config.ConfigTables;
import io.github.norvedor.openvpnssl.core.ConfigParser;
import io.github.norvedor.openvpnssl.core.ProfileManager;
import io.github.norvedor.openvpnssl.core.VpnUtils;
import io.github.norvedor.openvpnssl.cqkssl.R;
import io.github.norvedor.openvpnssl.process.VPNProcess;
import io.github.norvedor.openvpnssl.ui.MainActivity;
import io.github.norvedor.openvpnssl.util.AppConfig;
import io.github.norvedor.openvpnssl.util.AppUtils;
import io.github.norvedor.openvpnssl.util.VpnProfile;
import io.tables.LookupTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class AuthFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = AuthFragment.class.getSimpleName();

    private EditText usernameField;
    private EditText passwordField;
    private Spinner serverSpinner;
    private Spinner payloadSpinner;
    private Button connectButton;

    private ArrayAdapter<String> serverAdapter;
    private ArrayAdapter<String> payloadAdapter;

    private ConfigTables configTables;


    /**
     * Preference file name and keys shared by saveInputs, restoreInputs and connect's
     * custom-payload lookup.
     */
    private String prefsName = LookupTable.decodeString(72);
    private String usernameKey = LookupTable.decodeString(73);
    private String passwordKey = LookupTable.decodeString(74);
    private String customPayloadKey = LookupTable.decodeString(75);
    private String spareKey = LookupTable.decodeString(76);
    private String serverKey = LookupTable.decodeString(77);
    private String payloadKey = LookupTable.decodeString(78);

    /**
     * Parses the config text into a profile named after the selected server, then registers it,
     * saves it and activates it, in that order. Any exception is logged and yields null, which
     * connect treats as not started.
     */
    private VpnProfile parseConfig(byte[] data) {
        ConfigParser cp = new ConfigParser();
        try {
            cp.parse(new InputStreamReader(new ByteArrayInputStream(data)));
            VpnProfile vp = cp.getProfile();

            ProfileManager vpl = ProfileManager.getInstance(getActivity().getApplicationContext());
            // connectSaved later looks the profile up by AppConfig.serverName. The name set here
            // and the saved profile's serverName must therefore match.
            AppConfig.serverName = serverSpinner.getSelectedItem().toString();
            vp.serverName = AppConfig.serverName;
            vpl.addProfile(vp);
            vpl.saveProfile(getContext(), vp);
            vpl.activate(getContext());
            return vp;
        } catch (Exception e) {
            VpnUtils.logException(e);
        }
        return null;
    }

    private void startVpn(VpnProfile profile) {
        Log.d(TAG, LookupTable.decodeString(92));
        // The profile travels as a serialized string extra, and VPNProcess is launched with
        // startActivity.
        Intent vpnService = new Intent(getActivity().getApplicationContext(), VPNProcess.class);
        vpnService.putExtra(LookupTable.decodeString(93), profile.serialize().toString());
        vpnService.setAction(LookupTable.decodeString(94));
        startActivity(vpnService);
    }

    /**
     * The connect button stays enabled, so it can still be used to disconnect.
     */
    private void disableInputs() {
        usernameField.setEnabled(false);
        passwordField.setEnabled(false);
        serverSpinner.setEnabled(false);
        payloadSpinner.setEnabled(false);
    }

    private void enableInputs() {
        usernameField.setEnabled(true);
        passwordField.setEnabled(true);
        serverSpinner.setEnabled(true);
        payloadSpinner.setEnabled(true);
    }

    /**
     * Writes two files in the app's files directory: first the log line built from payload and
     * server, then the config built from the AppConfig.configFile template. Any exception is
     * logged. Returns whether the VPN was started.
     */
    private boolean connect() {
        try {

            // The spinner shows map keys; serverMap turns the chosen key into the value placed in
            // both templates below.
            String selectedSrv = configTables.serverMap.get(serverSpinner.getSelectedItem().toString());

            String selectedPayload;

            // When the selected label matches this entry, the payload comes from the
            // custom-payload preference, with a default; otherwise it is looked up in payloadMap.
            if (payloadSpinner.getSelectedItem().toString().equals(LookupTable.decodeString(84))) {
                SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                selectedPayload = prefs.getString(customPayloadKey, LookupTable.decodeString(85));
            } else {
                selectedPayload = configTables.payloadMap.get(payloadSpinner.getSelectedItem().toString());
            }

            // AppConfig.logFile is a template whose two placeholders take the payload first and
            // the server second.
            String logFile = String.format(Locale.getDefault(), AppConfig.logFile, selectedPayload, selectedSrv);

            PrintWriter out = AppUtils.openWriter(new File(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + LookupTable.decodeString(86)));
            assert out != null;

            out.println(logFile);
            out.close();

            Log.d(TAG, String.format(Locale.getDefault(), LookupTable.decodeString(87), selectedSrv, selectedPayload));


            // The template's arguments are, in order, server, server, username, password and key
            // file; Locale.ENGLISH keeps the formatting the same whatever the device locale.
            String configResult = String.format(Locale.ENGLISH, AppConfig.configFile, selectedSrv, selectedSrv, usernameField.getText(), passwordField.getText(), AppConfig.keyFile);


            // Only the username is logged; the password position receives a fixed mask.
            Log.d(TAG, String.format(Locale.getDefault(), LookupTable.decodeString(88), usernameField.getText(), "****"));

            out = AppUtils.openWriter(new File(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + LookupTable.decodeString(89)));

            assert out != null;

            out.println(configResult);
            out.close();


            // A blank config falls back to the profile previously saved under AppConfig.serverName.
            if (configResult.trim().length() > 0) {
                VpnProfile profile = parseConfig(configResult.getBytes());

                // A null profile means parseConfig failed; control falls through to return false.
                if (profile != null) {
                    Log.d(TAG, LookupTable.decodeString(90));
                    startVpn(profile);
                    return true;
                }
            } else {
                Log.d(TAG, LookupTable.decodeString(91));
                connectSaved();
                return true;
            }

        } catch (Exception e) {
            VpnUtils.logException(e);
        }
        return false;
    }

    private void connectSaved() {
        ProfileManager vpm = ProfileManager.getInstance(getActivity().getApplicationContext());
        // The lookup key is AppConfig.serverName, which parseConfig sets when it saves a profile.
        VpnProfile selProfile = vpm.getProfile(AppConfig.serverName);
        Intent vpnService = new Intent(getActivity().getApplicationContext(), VPNProcess.class);
        vpnService.putExtra(LookupTable.decodeString(95), selProfile.serialize().toString());
        vpnService.setAction(LookupTable.decodeString(96));
        startActivity(vpnService);
    }

    private void saveInputs() {

        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putString(usernameKey, usernameField.getText().toString());
        prefsEditor.putString(passwordKey, passwordField.getText().toString());
        prefsEditor.putString(serverKey, serverSpinner.getSelectedItem().toString());
        prefsEditor.putString(payloadKey, payloadSpinner.getSelectedItem().toString());

        // apply() commits in the background. The spinners are stored by their display labels, so
        // restoreInputs can find their positions again.
        prefsEditor.apply();
    }

    private void restoreInputs() {
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        usernameField.setText(prefs.getString(usernameKey, LookupTable.decodeString(97)));
        passwordField.setText(prefs.getString(passwordKey, LookupTable.decodeString(98)));
        // ArrayAdapter.getPosition returns -1 when the saved label is not among the adapter's
        // items.
        serverSpinner.setSelection(serverAdapter.getPosition(prefs.getString(serverKey, LookupTable.decodeString(99))));
        payloadSpinner.setSelection(payloadAdapter.getPosition(prefs.getString(payloadKey, LookupTable.decodeString(100))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        configTables = new ConfigTables();
        configTables.init(getContext());
        View view = inflater.inflate(R.layout.activity_fragment_auth, container, false);

        usernameField = view.findViewById(R.id.username);
        passwordField = view.findViewById(R.id.password);
        serverSpinner = view.findViewById(R.id.server);
        payloadSpinner = view.findViewById(R.id.payload);
        connectButton = view.findViewById(R.id.connect);
        connectButton.setOnClickListener(this);

        // Names whose roots match after the first replacement are ordered by the number the second
        // replacement leaves (0 if nothing remains). For example, numbers 2 and 10 give 2 - 10 =
        // -8, so the first name sorts first. Names with different roots fall back to plain String
        // order.
        ArrayList<String> sList = new ArrayList<String>(ConfigTables.serverMap.keySet());
        Collections.sort(sList, new Comparator<String>() {
            int sortKey(String name) {
                String key = name.replaceAll(LookupTable.decodeString(53), LookupTable.decodeString(54));
                return key.isEmpty() ? 0 : Integer.parseInt(key);
            }

            public int compareNames(String name1, String name2) {
                String rootKey1 = name1.replaceAll(LookupTable.decodeString(49), LookupTable.decodeString(50));
                String rootKey2 = name2.replaceAll(LookupTable.decodeString(51), LookupTable.decodeString(52));
                if (rootKey1.equalsIgnoreCase(rootKey2)) {
                    return sortKey(name1) - sortKey(name2);
                }
                return name1.compareTo(name2);
            }

            @Override
            public int compare(String name1, String name2) {
                return compareNames(name1, name2);
            }
        });


        serverAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, sList);
        serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(serverAdapter);


        ArrayList<String> pList = new ArrayList<>(ConfigTables.payloadMap.keySet());
        Collections.sort(pList);
        // Appended after sorting, so this entry always comes last in the payload list.
        pList.add(LookupTable.decodeString(79));
        payloadAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, pList);
        payloadAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payloadSpinner.setAdapter(payloadAdapter);


        // Runs after both adapters are set, because restoreInputs resolves spinner positions
        // through them.
        restoreInputs();

        // Tag 0 puts the button in disconnect mode, with inputs locked, when AppConfig reports an
        // initialized or loaded state; tag 1 puts it in connect mode.
        if (AppConfig.initialized || AppConfig.loaded) {
            connectButton.setTag(0);
            connectButton.setText(R.string.state_disconnected);
            disableInputs();

        } else {
            connectButton.setTag(1);
            connectButton.setText(R.string.text_connect);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // The tag is always the Integer 0 or 1 set in this class, and the cast unboxes it.
        int viewTag = (int) view.getTag();
        if (viewTag == 1) {
            // Both fields must be non-blank after trimming; otherwise a Snackbar is shown and the
            // button stays in connect mode.
            if ((usernameField.getText().toString().trim().length() > 0) && (passwordField.getText().toString().trim().length() > 0)) {
                saveInputs();
                boolean started = connect();


                // Switches to the tab at index 1 whether or not connect() succeeded.
                TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
                tabLayout.getTabAt(1).select();


                Log.d(TAG, LookupTable.decodeString(80));

                // The button moves to disconnect mode only on success; on failure the tag stays 1,
                // so the next click tries to connect again.
                if (started) {
                    disableInputs();
                    connectButton.setText(R.string.state_disconnected);
                    view.setTag(0);
                }
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), LookupTable.decodeString(81), Snackbar.LENGTH_LONG).show();
                connectButton.setText(R.string.text_connect);
                view.setTag(1);
            }
        } else {
            Log.d(TAG, LookupTable.decodeString(82));

            // The profile is cleared first; when the MainActivity binding isn't live, disconnect
            // is skipped, but the inputs are still re-enabled and the button returns to connect
            // mode.
            ProfileManager.clear(getActivity().getApplicationContext());

            if (MainActivity.vpnService != null)
                try {
                    MainActivity.vpnService.disconnect(false);
                } catch (RemoteException e) {
                    VpnUtils.logException(e);
                }

            enableInputs();
            Log.d(TAG, LookupTable.decodeString(83));
            connectButton.setText(R.string.text_connect);
            view.setTag(1);
        }
    }
}

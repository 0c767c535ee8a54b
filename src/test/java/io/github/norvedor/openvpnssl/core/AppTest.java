/*
 * Robolectric tests that drive the app through MainActivity's four tabs, the login form's connect
 * and disconnect, VPNProcess's consent and profile lookup, OpenVPNService running the engine, and
 * DisconnectActivity's dialog buttons. @Before resets only VPN consent and AppConfig.initialized;
 * other static state, such as the log and the ProfileManager singleton, is not reset by this
 * class.
 */
package io.github.norvedor.openvpnssl.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import io.github.norvedor.openvpnssl.cqkssl.R;
import io.github.norvedor.openvpnssl.process.VPNProcess;
import io.github.norvedor.openvpnssl.ui.DisconnectActivity;
import io.github.norvedor.openvpnssl.ui.MainActivity;
import io.github.norvedor.openvpnssl.ui.fragment.AboutFragment;
import io.github.norvedor.openvpnssl.util.AppConfig;
import io.github.norvedor.openvpnssl.util.AppUtils;
import io.github.norvedor.openvpnssl.util.VpnProfile;
import io.tables.LookupTable;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void consentGiven() {
        // A null prepare result means consent is already granted, so VPNProcess skips the dialog
        // unless a test sets a result.
        ShadowVpnService.setPrepareResult(null);
        AppConfig.initialized = false;
    }

    /**
     * Runs queued main-looper tasks, such as fragment commits, so assertions see their effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private void showTab(int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getChildAt(position).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills the login form, picks a server and clicks connect, then returns the button whose tag
     * the tests read: 0 once a connection has started, 1 when nothing did.
     */
    private TextView connect(String password) {
        start();
        ((TextView) main.findViewById(R.id.username)).setText("alice");
        ((TextView) main.findViewById(R.id.password)).setText(password);
        ((Spinner) main.findViewById(R.id.server)).setSelection(1);
        TextView button = main.findViewById(R.id.connect);
        button.performClick();
        return button;
    }

    private OpenVPNService bindService() {
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        // Routes bindService for OpenVPNService to this instance, using the disconnect binder that
        // onBind returns for an Intent without an action.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), service.onBind(new Intent()));
        return service;
    }

    /**
     * org.json accepts the unquoted keys and single quotes; no credentials are given, so both read
     * back as empty.
     */
    private static final String GERMANY = "{serverName: 'Germany', host: 'de.example.net', port: 443}";

    private static VPNProcess vpnProcess(int extra, String value) {
        // The index picks which of the three extra names that VPNProcess reads is set.
        Intent intent = new Intent().putExtra(LookupTable.decodeString(extra), value);
        return Robolectric.buildActivity(VPNProcess.class, intent).setup().get();
    }

    private static void waitForLog(String line) throws InterruptedException {
        // Polls up to 100 times at 100 ms each, about ten seconds, because the engine's output
        // reaches the log from OpenVPNService's reader thread.
        for (int i = 0; i < 100 && !VpnUtils.getLog().contains(line); i++) Thread.sleep(100);
        assertTrue(VpnUtils.getLog().contains(line));
    }

    @Test
    public void startsWithFourTabsTheLoginFormAndTheEngineUnlessRelabelled() {
        start();
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertEquals(main.getString(R.string.text_connect), text(main, R.id.connect));
        assertTrue(new File(main.getFilesDir(), AppUtils.ENGINE).canExecute());
        assertFalse(main.isFinishing());
        // A changed label fails the app-name check, so the next MainActivity finishes at once.
        app.getApplicationInfo().nonLocalizedLabel = "Other";
        assertTrue(start().isFinishing());
    }

    /**
     * Serves the system's assets, which lack the app's licence asset, so AboutFragment must show
     * its fallback.
     */
    public static class NoAssets extends Activity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void aboutPageShowsTheLicenceAssetOrTheFallback() {
        start();
        showTab(3);
        assertTrue(text(main, R.id.license).startsWith("Licences"));
        Activity host = Robolectric.buildActivity(NoAssets.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new AboutFragment()).commitNow();
        assertEquals(LookupTable.decodeString(48), text(host, R.id.license));
    }

    @Test
    public void logPageShowsTheLogOldestFirst() {
        VpnUtils.log("first");
        VpnUtils.log("second");
        start();
        showTab(1);
        // endsWith, since the shared log may already hold earlier lines.
        assertTrue(text(main, R.id.log).endsWith("first\nsecond"));
    }

    @Test
    public void payloadPageSavesAndShowsTheCustomPayload() {
        start();
        showTab(2);
        ((TextView) main.findViewById(R.id.custom_payload)).setText("sni.example.net");
        main.findViewById(R.id.save).performClick();
        // Leaving the page and returning rebuilds it, so the field is reloaded from preferences
        // rather than kept.
        showTab(0);
        showTab(2);
        assertEquals("sni.example.net", text(main, R.id.custom_payload));
        assertEquals("sni.example.net", main.getSharedPreferences(LookupTable.decodeString(72), 0)
                .getString(LookupTable.decodeString(75), null));
    }

    @Test
    public void connectWritesTheFilesAndStartsVPNProcessWithTheActiveProfile() throws Exception {
        TextView button = connect("secret");
        String dir = main.getFilesDir().getAbsolutePath();
        // Reads the config file that connect wrote, at the same path OpenVPNService passes to the
        // engine.
        String config = Files.readString(Path.of(dir + LookupTable.decodeString(89)));
        assertTrue(config.contains("remote sg.example.net 443\n") && config.contains("\nalice\nsecret\n"));
        assertEquals("Singapore", VpnUtils.getProfileName());
        // connect starts VPNProcess with the profile JSON under the first extra name that
        // VPNProcess reads.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("sg.example.net", VpnProfile.fromJson(started.getStringExtra(LookupTable.decodeString(93))).host);
        assertEquals(0, button.getTag());
        idle();
        assertTrue(((TabLayout) main.findViewById(R.id.tabs)).getChildAt(1).isSelected());
    }

    @Test
    public void connectStartsNothingWithoutAPasswordOrARemote() {
        assertEquals(1, connect(" ").getTag());
        assertEquals(LookupTable.decodeString(81), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        String template = AppConfig.configFile;
        // With the template's remote line turned into a comment, the written config has no remote
        // option, and connect must start nothing.
        AppConfig.configFile = template.replace("remote", "#remote");
        try {
            assertEquals(1, connect("secret").getTag());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Restored in finally because the template is a static that every later test uses.
            AppConfig.configFile = template;
        }
    }

    @Test
    public void formComesBackWithTheSavedInputsLockedWhileTheVpnRuns() {
        connect("secret");
        AppConfig.initialized = true;
        // Rebuilding the login tab shows the saved inputs, locked while initialized is set.
        showTab(0);
        assertEquals("alice", text(main, R.id.username));
        assertEquals("Singapore", ((Spinner) main.findViewById(R.id.server)).getSelectedItem());
        assertFalse(main.findViewById(R.id.username).isEnabled());
        assertEquals(0, main.findViewById(R.id.connect).getTag());
    }

    @Test
    public void formDisconnectClearsTheProfileStopsTheServiceAndUnlocks() {
        // Bound first so that the form's disconnect reaches this service.
        OpenVPNService service = bindService();
        connect("secret").performClick();
        assertNull(VpnUtils.getProfileName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(main.findViewById(R.id.username).isEnabled());
    }

    @Test
    public void vpnProcessStartsTheServiceOnlyWithConsentAndAProfile() throws Exception {
        // The second JSON extra alone is enough, and the activity closes after starting the
        // service.
        VPNProcess given = vpnProcess(95, GERMANY);
        Intent service = shadowOf(given).getNextStartedService();
        assertEquals("de.example.net", VpnProfile.fromJson(service.getStringExtra(OpenVPNService.EXTRA_PROFILE)).host);
        assertTrue(given.isFinishing());

        // Added to the singleton's memory only; a lookup by name needs nothing saved.
        ProfileManager.getInstance(app).addProfile(VpnProfile.fromJson(GERMANY));
        assertNotNull(shadowOf(vpnProcess(102, "Germany")).getNextStartedService());
        VPNProcess unknown = vpnProcess(102, "Nowhere");
        assertNull(shadowOf(unknown).getNextStartedService());
        assertTrue(unknown.isFinishing());

        // A non-null prepare result makes VPNProcess ask for consent instead of starting the
        // service.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        VPNProcess refused = vpnProcess(93, GERMANY);
        Intent consent = shadowOf(refused).getNextStartedActivityForResult().intent;
        shadowOf(refused).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(refused).getNextStartedService());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void serviceRunsTheEngineUntilDisconnected() throws Exception {
        connect("secret");
        // Reuses the profile JSON that connect handed to VPNProcess, so the service gets the
        // Singapore server.
        String profile = shadowOf(main).getNextStartedActivity().getStringExtra(LookupTable.decodeString(93));
        // Clears the services already recorded, so the next one read is the one VPNProcess starts.
        shadowOf(main).clearStartedServices();
        Intent start = shadowOf(vpnProcess(93, profile)).getNextStartedService();
        // startCommand runs onStartCommand with flags 0 and startId 1, which launches the engine.
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class, start).create().startCommand(0, 1).get();
        waitForLog(OpenVPNService.CONNECTED);
        // The log must hold the SSL line, with payload and server filled in, directly before the
        // OpenVPN config's remote line.
        assertTrue(VpnUtils.getLog().contains("sni=www.example.net connect=sg.example.net:443\nremote sg.example.net 443"));
        assertTrue(AppConfig.initialized && AppConfig.loaded);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Singapore", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        assertEquals(DisconnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A plain Intent binds the disconnect interface, and false also stops the service.
        VpnServiceInterface.Stub.asInterface(service.onBind(new Intent())).disconnect(false);
        waitForLog(OpenVPNService.EXITED);
        // stopEngine cleared both flags, and the reader skipped its own reset because engine was
        // already null.
        assertFalse(AppConfig.initialized || AppConfig.loaded);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Activates Germany, opens DisconnectActivity, clicks the given button of its latest dialog
     * and checks that the activity closes.
     */
    private DisconnectActivity press(int button) throws Exception {
        ProfileManager profiles = ProfileManager.getInstance(app);
        profiles.addProfile(VpnProfile.fromJson(GERMANY));
        profiles.activate(app);
        DisconnectActivity activity = Robolectric.buildActivity(DisconnectActivity.class).setup().get();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void disconnectActivityClosesReconnectsOrDisconnects() throws Exception {
        OpenVPNService service = bindService();
        // The negative button only closes the dialog: the profile stays active and the service
        // keeps running.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Germany", VpnUtils.getProfileName());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The neutral button reconnects by starting VPNProcess with the profile's name under the
        // by-name extra.
        Intent started = shadowOf(press(AlertDialog.BUTTON_NEUTRAL)).getNextStartedActivity();
        assertEquals(VPNProcess.class.getName(), started.getComponent().getClassName());
        assertEquals("Germany", started.getStringExtra(LookupTable.decodeString(102)));

        // The positive button disconnects, clearing the active profile and stopping the service.
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(VpnUtils.getProfileName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

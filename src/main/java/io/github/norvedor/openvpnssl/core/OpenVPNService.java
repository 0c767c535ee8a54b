/*
 * Each start command kills any running engine process, launches the engine binary from the files
 * directory on two files there, and reads its merged output on a new thread into VpnUtils' log.
 * The shared AppConfig flags follow the engine: initialized is set once it starts and loaded when
 * the connected line appears, and both are cleared when it stops or exits. Binders other than the
 * system's get a disconnect call that stops the engine and, unless a replacement follows, the
 * notification and the service.
 */
package io.github.norvedor.openvpnssl.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import io.github.norvedor.openvpnssl.cqkssl.R;
import io.github.norvedor.openvpnssl.ui.DisconnectActivity;
import io.github.norvedor.openvpnssl.util.AppConfig;
import io.github.norvedor.openvpnssl.util.AppUtils;
import io.github.norvedor.openvpnssl.util.VpnProfile;
import io.tables.LookupTable;

/** Runs the engine on the files that the login form wrote, for the profile that VPNProcess hands on. */
public class OpenVPNService extends VpnService {
    public static final String EXTRA_PROFILE = "profile";
    static final String CONNECTED = "Initialization Sequence Completed";
    static final String EXITED = "engine exited";
    private static final String CHANNEL = "vpn";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Volatile because the reader thread compares it with its own process after stopEngine may
     * have cleared it from another thread.
     */
    private volatile Process engine;

    private final VpnServiceInterface.Stub binder = new VpnServiceInterface.Stub() {
        @Override
        public void disconnect(boolean replaceConnection) {
            stopEngine();
            // With replaceConnection true only the engine stops, leaving the service and its
            // notification for the next start command.
            if (!replaceConnection) {
                getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE and needs VpnService's own binder.
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopEngine();
        try {
            VpnProfile profile = VpnProfile.fromJson(intent.getStringExtra(EXTRA_PROFILE));
            String dir = getFilesDir().getAbsolutePath();
            final Process process = new ProcessBuilder(dir + "/" + AppUtils.ENGINE, "--config",
                    dir + LookupTable.decodeString(89), dir + LookupTable.decodeString(86)).redirectErrorStream(true).start();
            // Set before the reader thread starts, so that thread's engine == process check can
            // match.
            engine = process;
            AppConfig.initialized = true;
            new Thread(() -> readOutput(process)).start();
            showNotification(profile.serverName);
        } catch (IOException | JSONException e) {
            VpnUtils.logException(e);
        }
        return START_NOT_STICKY;
    }

    private void readOutput(Process process) {
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                VpnUtils.log(line);
                if (line.contains(CONNECTED)) AppConfig.loaded = true;
            }
        } catch (IOException e) {
            // stopEngine's destroy() closes the output while it is read.
        }
        VpnUtils.log(EXITED);
        // Skipped once a newer engine has replaced this one, so an old process dying late cannot
        // reset the new connection's flags.
        if (engine == process) AppConfig.initialized = AppConfig.loaded = false;
    }

    private void stopEngine() {
        Process running = engine;
        // Cleared before destroy so the old reader's check on exit fails.
        engine = null;
        if (running != null) running.destroy();
        AppConfig.initialized = AppConfig.loaded = false;
    }

    private void showNotification(String profileName) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating an existing channel again does not duplicate it, so every start may call this.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, DisconnectActivity.class), PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(profileName)
                .setContentIntent(open)
                .build());
    }
}

/*
 * Static helpers that install the engine binary from assets into the files directory as an
 * executable, close an activity whose label differs from app_name, and open a file writer that
 * logs rather than throws.
 */
package io.github.norvedor.openvpnssl.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import io.github.norvedor.openvpnssl.core.VpnUtils;
import io.github.norvedor.openvpnssl.cqkssl.R;

public class AppUtils {
    public static final String ENGINE = "openvpn";

    public static void installAssets(Context context) {
        File engine = new File(context.getFilesDir(), ENGINE);
        try (InputStream in = context.getAssets().open(ENGINE); OutputStream out = new FileOutputStream(engine)) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read returns -1; on failure the error is logged, and
            // setExecutable still runs on whatever was written.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            VpnUtils.logException(e);
        }
        engine.setExecutable(true);
    }

    /** Closes the activity when the app's label is not its app_name. */
    public static void checkAppName(Activity activity) {
        CharSequence label = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo());
        if (!activity.getString(R.string.app_name).equals(label.toString())) activity.finish();
    }

    public static PrintWriter openWriter(File file) {
        try {
            return new PrintWriter(file);
        } catch (FileNotFoundException e) {
            VpnUtils.logException(e);
            // Callers get null when the file cannot be opened.
            return null;
        }
    }
}

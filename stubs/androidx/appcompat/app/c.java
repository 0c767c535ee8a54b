package androidx.appcompat.app;

import android.app.Activity;
import android.app.FragmentManager;

/** Stand-in for AppCompat's activity base (shrunk name), on the platform's Activity. */
public class c extends Activity {
    public FragmentManager j() {
        return getFragmentManager();
    }
}

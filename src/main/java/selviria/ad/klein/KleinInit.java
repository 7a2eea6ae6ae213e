/*
 * Detects the Klevin SDK once, when the class loads, by looking up its manager class. If the
 * lookup succeeds, it registers a KleinCallback with AdRegistry and lets init forward to
 * KleinManager.initSdk; otherwise init does nothing.
 */
package selviria.ad.klein;

import android.app.Application;

import androidx.annotation.Keep;

import selviria.ad.a.AdRegistry;
import selviria.ad.y.KleinCallback;
import selviria.ad.y.KleinManager;

@Keep
public class KleinInit {
    private static boolean init;

    static {
        try {
            // The Klevin SDK is optional; only enable support when it is on the classpath
            Class.forName("com.tencent.klevin.KlevinManager");
            init = true;
            AdRegistry.register(new KleinCallback());
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }
    }

    @Keep
    public static void init(Application application, String advId, boolean debug) {
        // Silently skips when the class lookup failed, so callers need not check support first.
        if (!init) return;
        KleinManager.initSdk(application, advId, debug);
    }

    public static boolean support() {
        return init;
    }

}

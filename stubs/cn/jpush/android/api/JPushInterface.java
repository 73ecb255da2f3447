/* Stand-in for the JPush SDK (a push service, not served here and not rebuilt): there is no push server, so nothing is pushed and an alias is answered with a failure code. */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    /** Time-out: no push server answers. */
    public static final int ERROR_TIMEOUT = 6002;
    private static boolean debugMode;
    private static Context application;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        application = context.getApplicationContext();
        if (debugMode) {
            Log.d("JPush", "init " + context.getPackageName());
        }
    }

    public static boolean isPushStopped(Context context) {
        return application != context.getApplicationContext();
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // Answers before setAlias returns; the SDK answers later, after its server.
        callback.gotResult(ERROR_TIMEOUT, alias, null);
    }
}

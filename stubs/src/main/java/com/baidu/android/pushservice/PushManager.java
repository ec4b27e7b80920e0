/* Stand-in for the Baidu push SDK (its service and server can't be had): startWork starts the push work
 * for an api key on this device; messages then arrive as broadcasts that PushMessageReceiver reads. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static String sApiKey;

    /**
     * Only the key is kept here; the Baidu SDK also binds this device with its push server.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        if (apiKey != null && apiKey.length() > 0) {
            sApiKey = apiKey;
        }
    }

    public static boolean isPushEnabled(Context context) {
        return sApiKey != null;
    }

    /** The api key the push work was started with, or null. */
    public static String getApiKey() {
        return sApiKey;
    }
}

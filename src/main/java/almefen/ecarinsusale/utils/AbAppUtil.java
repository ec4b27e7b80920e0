/*
 * Asks the system connectivity service for the active network and reports true only when one
 * exists and is connected. A missing connectivity service counts as no network.
 */
package almefen.ecarinsusale.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 应用工具
 */
public class AbAppUtil {

    /** 是否有可用的网络连接 */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

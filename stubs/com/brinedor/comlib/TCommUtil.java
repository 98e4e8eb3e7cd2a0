// The maker's common library (not served by a registry), written from its callers: connection
// and screen helpers.
package com.brinedor.comlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class TCommUtil {
    private TCommUtil() {
    }

    public static boolean checkNetWorkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

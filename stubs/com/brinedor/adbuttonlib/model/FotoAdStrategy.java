// Stand-in for the maker's house-ad strategy service (not served by a registry). No server is
// asked: loading the strategy names this app's own store page as the server's house ad.
package com.brinedor.adbuttonlib.model;

import android.content.Context;

public final class FotoAdStrategy {
    private static String madWallInfo = "";

    private FotoAdStrategy() {
    }

    public static String getMadWallInfo() {
        return madWallInfo;
    }

    public static void loadStrategyOnceOnStartRemoved(Context context) {
        if (context != null) {
            madWallInfo = "market://details?id=" + context.getPackageName();
        }
    }
}

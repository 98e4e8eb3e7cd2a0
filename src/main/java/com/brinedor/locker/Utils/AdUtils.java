/*
 * Static helpers for the ad and app code: dp conversion and screen size through TCommUtil, checks
 * on installed packages, the network and versions, timestamps kept in PreferenceStore, market:
 * links, and turning drawables into bitmaps. isAdLoadAllowed combines the Wi-Fi check with the
 * config's list of countries where mobile data may carry ads.
 */
package com.brinedor.locker.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.brinedor.applock.config.AppLockConfigManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.common.PreferenceStore;

import java.util.Locale;

public final class AdUtils {

    private AdUtils() {
    }

    public static int dip2px(Context context, float dpValue) {
        return TCommUtil.dip2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return TCommUtil.screenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return TCommUtil.screenHeight(context);
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // If there is no launch intent, because the package is missing or has no launcher entry,
        // nothing happens; NEW_TASK lets a context that is not an activity start it.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as not on Wi-Fi.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True while now minus the time stored under key is within the given minutes.
     */
    public static boolean isWithinCacheTime(String key, int minutes, Context context) {
        // A key that was never stored reads as 0, so elapsed is the whole epoch time and the
        // result is false for any usual window; with minutes 30 the limit is 1,800,000 ms.
        long elapsed = System.currentTimeMillis() - PreferenceStore.getLong(key, 0);
        return elapsed <= minutes * 60 * 1000L;
    }

    /**
     * Ads are requested on Wi-Fi, or on a mobile connection in one of the config's 3G ad
     * countries.
     */
    public static boolean isAdLoadAllowed(Context context) {
        if (isWifiConnected(context)) {
            return true;
        }
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        // Off Wi-Fi, ads need a live connection, a loaded config and a country list in it; if any
        // of these is missing, the result is false.
        if (!TCommUtil.checkNetWorkConnection(context) || configInfo == null || configInfo.get3GAdCountry() == null) {
            return false;
        }
        String country = Locale.getDefault().getCountry();
        for (String adCountry : configInfo.get3GAdCountry()) {
            if (country.equalsIgnoreCase(adCountry)) {
                return true;
            }
        }
        return false;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMarketUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    public static void openMarket(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app for the URL, startActivity throws; the exception is caught and printed, so
        // this call itself does not fail.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The latest version comes from the config server, so updates are checked while connected.
     */
    public static boolean shouldCheckUpdate(Context context) {
        return TCommUtil.checkNetWorkConnection(context);
    }

    /**
     * Compares dotted version numbers part by part; a missing part counts as 0.
     */
    public static boolean isVersionUpToDate(String latest, String current) {
        // True when current is at least latest: latest "1.2.10" against current "1.2.9" differs at
        // the third part, 10 against 9, and gives false, while "1.2" against "1.2.0" compares
        // equal and gives true. A null string throws at trim.
        String[] latestParts = latest.trim().split("\\.");
        String[] currentParts = current.trim().split("\\.");
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int latestPart = versionPart(latestParts, i);
            int currentPart = versionPart(currentParts, i);
            if (latestPart != currentPart) {
                return currentPart > latestPart;
            }
        }
        return true;
    }

    private static int versionPart(String[] parts, int index) {
        // Keeps only a part's leading digits, so "3-beta" reads as 3 and "rc1" as 0; a digit run
        // past the int range makes parseInt throw.
        String digits = index < parts.length ? parts[index].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returns the drawable's own bitmap object, the same one it draws.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a plain color, report -1, so each side
        // falls back to 1 px.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This leaves the drawable's bounds set to the bitmap's size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}

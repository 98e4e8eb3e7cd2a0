package com.brinedor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.adbuttonlib.model.FotoAdStrategy;
import com.brinedor.applock.ad.ChargeAdManager;
import com.brinedor.applock.ad.FacebookAdManager;
import com.brinedor.applock.ad.FacebookAdManager2;
import com.brinedor.applock.ad.MainWallAdManager;
import com.brinedor.applock.ad.SavePowerAdManager;
import com.brinedor.applock.ad.ThemeListAdManager;
import com.brinedor.applock.config.AppLockConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the tests share: a fresh start of the app's singletons (Robolectric keeps static state
 * between tests), the connection, and waiting on the app's background threads.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void freshStart() throws Exception {
        for (Class<?> singleton : new Class<?>[] {FacebookAdManager.class, FacebookAdManager2.class,
                ChargeAdManager.class, MainWallAdManager.class, SavePowerAdManager.class, ThemeListAdManager.class,
                AppLockConfigManager.class}) {
            setStatic(singleton, "instance", null);
        }
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(FotoAdStrategy.class, "madWallInfo", "");
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The active connection: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or null for none. */
    public static void setNetwork(Integer type) {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo info = type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Runs the main looper, as time passes, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper until no ad manager's load thread is left, each ended by its result. */
    public static void waitForAdThreadsToEnd() throws Exception {
        waitUntil(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.brinedor.applock.ad.")) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /** The first view under root, root included, of the given class, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first TextView or Button under root that shows the text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

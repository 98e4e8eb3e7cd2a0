package com.brinedor.applock.config;

import android.text.TextUtils;
import android.util.Log;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.applock.AppLockService;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the config from the config server, in memory and in PreferenceStore for the next start.
 */
public class AppLockConfigManager {
    private static AppLockConfigManager instance = null;
    private volatile AppLockConfigInfo configInfo;

    public static synchronized AppLockConfigManager getInstance() {
        if (instance == null) {
            instance = new AppLockConfigManager();
        }
        return instance;
    }

    /**
     * Null until a config was loaded once, on this start or an earlier one.
     */
    public AppLockConfigInfo getConfigInfo() {
        if (configInfo == null) {
            String saved = PreferenceStore.getString(AdTimeKeys.CONFIG_JSON, "");
            if (!TextUtils.isEmpty(saved)) {
                try {
                    configInfo = AppLockConfigInfo.fromJson(saved);
                } catch (Exception e) {
                    Log.w("AppLockConfigManager", e);
                }
            }
        }
        return configInfo;
    }

    /**
     * Reads the config off the main thread. A server that can't be reached, or an answer that
     * can't be parsed, leaves the previous config in place.
     */
    public void loadConfig() {
        final String configUrl = AppLockService.appContext.getString(R.string.config_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    String json;
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        json = out.toString("UTF-8");
                    } finally {
                        connection.disconnect();
                    }
                    configInfo = AppLockConfigInfo.fromJson(json);
                    PreferenceStore.putString(AdTimeKeys.CONFIG_JSON, json);
                } catch (Exception e) {
                    Log.w("AppLockConfigManager", "config not loaded from " + configUrl, e);
                }
            }
        }).start();
    }
}

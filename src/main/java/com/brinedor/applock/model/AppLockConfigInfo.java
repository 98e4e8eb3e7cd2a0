/*
 * fromJson parses the server's JSON object into fields that are afterwards only read through
 * getters. Each int uses optInt with a fallback, so a missing key or a value optInt can't convert
 * yields the default. JSON that doesn't parse as an object throws JSONException to the caller.
 */
package com.brinedor.applock.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The config from the config server. A field the server leaves out keeps the value the app uses
 * when it has no config at all.
 */
public class AppLockConfigInfo {
    /**
     * Filled only by fromJson; it stays empty when the 3GAdCountry array is absent.
     */
    private final List<String> adCountries = new ArrayList<String>();
    private int aFBCgCacheTime;
    private int aWallCacheTime;
    private int showFBNum;
    private int aHomeCacheTime;
    private int aFBSavePowerCacheTime;
    private int aThemeCacheTime;
    private String latestVersion;
    private int aGiftNumber;
    private int aThemeNumber;

    public static AppLockConfigInfo fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        AppLockConfigInfo info = new AppLockConfigInfo();
        JSONArray countries = object.optJSONArray("3GAdCountry");
        // The null check in the loop condition makes an absent array add nothing instead of
        // failing.
        for (int i = 0; countries != null && i < countries.length(); i++) {
            info.adCountries.add(countries.getString(i));
        }
        // Defaults: 3 here, 30 for the wall, home and theme times, 5 for showFBNum and 10 for the
        // save-power time.
        info.aFBCgCacheTime = object.optInt("aFBCgCacheTime", 3);
        info.aWallCacheTime = object.optInt("aWallCacheTime", 30);
        info.showFBNum = object.optInt("showFBNum", 5);
        info.aHomeCacheTime = object.optInt("aHomeCacheTime", 30);
        info.aFBSavePowerCacheTime = object.optInt("aFBSavePowerCacheTime", 10);
        info.aThemeCacheTime = object.optInt("aThemeCacheTime", 30);
        // An absent version gives an empty string, not null.
        info.latestVersion = object.optString("latestVersion", "");
        // Both counts default to -1 when the server leaves them out.
        info.aGiftNumber = object.optInt("aGiftNumber", -1);
        info.aThemeNumber = object.optInt("aThemeNumber", -1);
        return info;
    }

    /**
     * Returns the internal list itself, so changes made by a caller show in this object.
     */
    public List<String> get3GAdCountry() {
        return adCountries;
    }

    public int getaFBCgCacheTime() {
        return aFBCgCacheTime;
    }

    public int getaWallCacheTime() {
        return aWallCacheTime;
    }

    public int getShowFBNum() {
        return showFBNum;
    }

    public int getaHomeCacheTime() {
        return aHomeCacheTime;
    }

    public int getaFBSavePowerCacheTime() {
        return aFBSavePowerCacheTime;
    }

    public int getaThemeCacheTime() {
        return aThemeCacheTime;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public int getaGiftNumber() {
        return aGiftNumber;
    }

    public int getaThemeNumber() {
        return aThemeNumber;
    }
}

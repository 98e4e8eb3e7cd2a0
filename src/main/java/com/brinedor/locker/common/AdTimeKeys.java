/*
 * Holds the names under which values are stored in PreferenceStore; changing a string leaves
 * values saved under the old name unread.
 */
package com.brinedor.locker.common;

/**
 * The keys under which PreferenceStore keeps the app's settings and ad timestamps.
 */
public final class AdTimeKeys {
    public static final String CHARGE_FB_AD_TIME = "charge_fb_ad_time";
    public static final String SAVE_POWER_FB_AD_TIME = "save_power_fb_ad_time";
    public static final String WALL_AD_LOADED_TIME = "wall_ad_loaded_time";
    public static final String HOME_AD_REQUEST_TIME = "home_ad_request_time";
    public static final String MAIN_WALL_AD_TIME = "main_wall_ad_time";
    public static final String MAIN_WALL_STRATEGY_TIME = "main_wall_strategy_time";
    public static final String THEME_LIST_AD_TIME = "theme_list_ad_time";
    public static final String SHOW_FB_COUNT = "show_fb_count";
    public static final String LAST_SHOWN_VERSION = "last_shown_version";
    public static final String GIFT_NUMBER = "gift_number";
    public static final String THEME_NUMBER = "theme_number";
    public static final String LOCKED_APPS = "locked_apps";
    public static final String LOCK_TYPE = "lock_type";
    public static final String PASSWORD = "password";
    public static final String THEME_TYPE = "theme_type";
    public static final String THEME_ID = "theme_id";
    /**
     * Read as a boolean by PasswordChecker.isLocked; while it is true, the pattern grid ignores
     * touches.
     */
    public static final String WRONG_PASSWORD_LOCKED = "wrong_password_locked";
    /**
     * Holds the System.currentTimeMillis of the lockout's start, which LockTimerHelper's countdown
     * subtracts from the current time.
     */
    public static final String LOCK_START_TIME = "lock_start_time";
    public static final String CONFIG_JSON = "config_json";

    private AdTimeKeys() {
    }
}

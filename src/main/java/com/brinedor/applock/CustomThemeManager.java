/*
 * Holds keypad colours by theme id in a lazily created singleton whose SparseArray is filled once
 * in the constructor.
 */
package com.brinedor.applock;

import android.util.SparseArray;

import com.brinedor.applock.model.AppLockCusotmViewInfo;

/**
 * The keypad looks of the custom themes, by theme id.
 */
public class CustomThemeManager {
    private static CustomThemeManager instance = null;

    private final SparseArray<AppLockCusotmViewInfo> viewInfos = new SparseArray<AppLockCusotmViewInfo>();

    private CustomThemeManager() {
        // Ids 0, 1, 2 and 4 are present; getCustomViewInfo returns null for any other id, such as
        // 3.
        viewInfos.put(0, new AppLockCusotmViewInfo(0xFFFFFFFF, 0x4DFFFFFF));
        viewInfos.put(1, new AppLockCusotmViewInfo(0xFF8E24AA, 0xFFF3E5F5));
        viewInfos.put(2, new AppLockCusotmViewInfo(0xFFF4511E, 0xFFFBE9E7));
        viewInfos.put(4, new AppLockCusotmViewInfo(0xFFFFE0B2, 0x665D4037));
    }

    /**
     * Synchronized so two threads racing on first use still share one instance.
     */
    public static synchronized CustomThemeManager getInstance() {
        if (instance == null) {
            instance = new CustomThemeManager();
        }
        return instance;
    }

    public AppLockCusotmViewInfo getCustomViewInfo(int themeId) {
        return viewInfos.get(themeId);
    }
}

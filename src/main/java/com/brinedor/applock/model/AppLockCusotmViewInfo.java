package com.brinedor.applock.model;

/**
 * What a keypad draws with: the colour of its digits and of its keys.
 */
public class AppLockCusotmViewInfo {
    public final int keyTextColor;
    public final int keyColor;

    public AppLockCusotmViewInfo(int keyTextColor, int keyColor) {
        this.keyTextColor = keyTextColor;
        this.keyColor = keyColor;
    }
}

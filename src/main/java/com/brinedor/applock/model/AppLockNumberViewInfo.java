package com.brinedor.applock.model;

/**
 * The number keypad's look, and the colour of the lock screen's tip.
 */
public class AppLockNumberViewInfo extends AppLockCusotmViewInfo {
    public final int tipTextColor;

    public AppLockNumberViewInfo(int tipTextColor, int keyTextColor, int keyColor) {
        super(keyTextColor, keyColor);
        this.tipTextColor = tipTextColor;
    }
}

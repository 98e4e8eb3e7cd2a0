/*
 * A lock theme that adds the number keypad's key colours and tip colour to the shared id,
 * background and mask colours.
 */
package com.brinedor.applock.model;

public class AppLockNumThemeInfo extends AppLockThemeInfo {
    public final AppLockNumberViewInfo numberInfo;

    public AppLockNumThemeInfo(int themeId, int colorbg, int foreMaskColor, AppLockNumberViewInfo numberInfo) {
        super(themeId, colorbg, foreMaskColor);
        this.numberInfo = numberInfo;
    }
}

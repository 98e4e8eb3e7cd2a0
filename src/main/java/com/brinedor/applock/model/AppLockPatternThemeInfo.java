/*
 * A lock theme that adds the pattern's dot colour and tip text colour to the id, background and
 * mask colours every theme has.
 */
package com.brinedor.applock.model;

public class AppLockPatternThemeInfo extends AppLockThemeInfo {
    public final int dotColor;
    public final int tipTextColor;

    public AppLockPatternThemeInfo(int themeId, int colorbg, int foreMaskColor, int dotColor, int tipTextColor) {
        super(themeId, colorbg, foreMaskColor);
        this.dotColor = dotColor;
        this.tipTextColor = tipTextColor;
    }
}

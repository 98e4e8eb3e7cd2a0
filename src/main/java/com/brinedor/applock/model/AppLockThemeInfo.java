package com.brinedor.applock.model;

/**
 * What every lock theme has: its id, its background colour (0 for the default background) and the
 * colour of the mask over the background (0 for none).
 */
public class AppLockThemeInfo {
    public final int themeId;
    public final int colorbg;
    public final int foreMaskColor;

    public AppLockThemeInfo(int themeId, int colorbg, int foreMaskColor) {
        this.themeId = themeId;
        this.colorbg = colorbg;
        this.foreMaskColor = foreMaskColor;
    }
}

package com.brinedor.applock.model;

/**
 * A custom theme; its thumbnail shows its background colour.
 */
public class AppLockCustomThemeInfo extends AppLockThemeInfo {
    public AppLockCustomThemeInfo(int themeId, int colorbg, int foreMaskColor) {
        super(themeId, colorbg, foreMaskColor);
    }
}

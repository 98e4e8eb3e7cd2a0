/*
 * Holds three fixed theme tables in a lazily created singleton: number, pattern and custom. Each
 * is searched linearly by themeId through the shared find helper. getCustomThemes hands out the
 * custom ArrayList itself, so a caller's changes to it change what getCustomTheme finds.
 */
package com.brinedor.applock;

import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.model.AppLockNumberViewInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.applock.model.AppLockThemeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The built-in lock themes. Themes 0 and 4 show the locked app's icon, blurred, as background.
 */
public class ThemeManager {
    private static ThemeManager instance = null;

    /**
     * Number themes for ids 0, 1 and 4: ids 0 and 4 have background colour 0 and a dark mask, and
     * id 1 has a solid blue and no mask.
     */
    private final List<AppLockNumThemeInfo> numberThemes = Arrays.asList(
            new AppLockNumThemeInfo(0, 0, 0x66000000, new AppLockNumberViewInfo(0xFFFFFFFF, 0xFFFFFFFF, 0x33FFFFFF)),
            new AppLockNumThemeInfo(1, 0xFF1E88E5, 0, new AppLockNumberViewInfo(0xFFFFFFFF, 0xFFFFFFFF, 0x33FFFFFF)),
            new AppLockNumThemeInfo(4, 0, 0x99000000, new AppLockNumberViewInfo(0xFFFFD54F, 0xFFFFD54F, 0x22FFFFFF)));
    private final List<AppLockPatternThemeInfo> patternThemes = Arrays.asList(
            new AppLockPatternThemeInfo(0, 0, 0x66000000, 0xFFFFFFFF, 0xFFFFFFFF),
            new AppLockPatternThemeInfo(1, 0xFF43A047, 0, 0xFFFFFFFF, 0xFFFFFFFF),
            new AppLockPatternThemeInfo(4, 0, 0x99000000, 0xFFFFD54F, 0xFFFFD54F));
    /**
     * A resizable ArrayList copy, unlike the fixed-size Arrays.asList tables above;
     * getCustomThemes returns this very list.
     */
    private final ArrayList<AppLockCustomThemeInfo> customThemes = new ArrayList<AppLockCustomThemeInfo>(Arrays.asList(
            new AppLockCustomThemeInfo(0, 0xFF37474F, 0x33000000),
            new AppLockCustomThemeInfo(1, 0xFF8E24AA, 0),
            new AppLockCustomThemeInfo(2, 0xFFF4511E, 0),
            new AppLockCustomThemeInfo(4, 0xFF5D4037, 0x66000000)));

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public AppLockNumThemeInfo getNumberTheme(int themeId) {
        return find(numberThemes, themeId);
    }

    public AppLockPatternThemeInfo getPatternTheme(int themeId) {
        return find(patternThemes, themeId);
    }

    public AppLockCustomThemeInfo getCustomTheme(int themeId) {
        return find(customThemes, themeId);
    }

    public ArrayList<AppLockCustomThemeInfo> getCustomThemes() {
        return customThemes;
    }

    /**
     * Returns the first theme whose id matches, or null when none does; getNumberTheme(2) is null
     * because the number table holds only ids 0, 1 and 4.
     */
    private static <T extends AppLockThemeInfo> T find(List<T> themes, int themeId) {
        for (T theme : themes) {
            if (theme.themeId == themeId) {
                return theme;
            }
        }
        return null;
    }
}

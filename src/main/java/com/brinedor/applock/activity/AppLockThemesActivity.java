/*
 * Builds its layout in code, with the ad view on top and a list that takes the remaining height,
 * backed by the shared custom-theme list. Picking a theme stores theme type 2 and the theme's id
 * in PreferenceStore and closes the screen. The ad is loaded only after the adapter is set.
 */
package com.brinedor.applock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.applock.views.CustomThemeAdapter;
import com.brinedor.applock.views.ThemeAdView;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;

/**
 * The custom themes, two per row, under the theme-list ad. A tap on a theme applies it to the
 * lock screen.
 */
public class AppLockThemesActivity extends Activity {
    ThemeAdView themeAdView;
    ListView themeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        themeAdView = new ThemeAdView(this);
        root.addView(themeAdView);
        themeList = new ListView(this);
        // Height 0 with weight 1 lets the list fill whatever height the ad view leaves.
        root.addView(themeList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        CustomThemeAdapter adapter = new CustomThemeAdapter(this, ThemeManager.getInstance().getCustomThemes());
        adapter.setItemListener(new CustomThemeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(AppLockCustomThemeInfo model, View item) {
                // Type 2 marks the custom family; the id alone would not be enough, since ids 0, 1
                // and 4 also exist among the number and pattern themes.
                PreferenceStore.putInt(AdTimeKeys.THEME_TYPE, 2);
                PreferenceStore.putInt(AdTimeKeys.THEME_ID, model.themeId);
                finish();
            }
        });
        themeList.setAdapter(adapter);
        themeAdView.loadAd();
    }
}

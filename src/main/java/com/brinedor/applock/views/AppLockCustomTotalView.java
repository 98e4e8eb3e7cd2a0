package com.brinedor.applock.views;

import android.content.Context;

/**
 * The custom theme's lock: the keypad in that theme's look.
 */
public class AppLockCustomTotalView extends AppLockKeypadView {
    public interface CustomLockListener extends KeypadListener {
    }

    public AppLockCustomTotalView(Context context) {
        super(context);
    }
}

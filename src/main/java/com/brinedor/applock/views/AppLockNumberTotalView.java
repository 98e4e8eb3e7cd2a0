package com.brinedor.applock.views;

import android.content.Context;

/**
 * The number lock: the keypad in a number theme's look.
 */
public class AppLockNumberTotalView extends AppLockKeypadView {
    public interface NumberLockListener extends KeypadListener {
    }

    public AppLockNumberTotalView(Context context) {
        super(context);
    }
}

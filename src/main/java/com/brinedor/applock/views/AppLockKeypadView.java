/*
 * Lays out a text row for the masked input and four rows of three buttons, then collects digits in
 * a StringBuilder. Every key press goes through onKey, which ignores keys while PasswordChecker
 * reports a lockout. onKey then updates the dots and notifies onPasswordChanged. Once the checker
 * reports the entry complete, onKey clears it and hands the attempt to the checker with the
 * listener.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.applock.model.AppLockCusotmViewInfo;
import com.brinedor.locker.Utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The keypad of the number and custom lock views: 0 to 9 and delete, with a dot for each digit
 * entered.
 */
public class AppLockKeypadView extends LinearLayout {
    static final String DELETE = "Del";
    /**
     * Twelve keys fill four rows of three; the empty string at index 9 becomes a blank slot that
     * keeps 0 centred under 8.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    public interface KeypadListener extends PasswordChecker.PasswordListener {
        void onPasswordChanged(String input);
    }

    private final PasswordChecker checker = new PasswordChecker();
    private final StringBuilder input = new StringBuilder();
    private final TextView inputView;
    private final List<Button> keyViews = new ArrayList<Button>();
    private KeypadListener listener;

    public AppLockKeypadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inputView = new TextView(context);
        inputView.setGravity(Gravity.CENTER);
        inputView.setTextSize(28);
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, AdUtils.dip2px(context, 48)));
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts at indexes 0, 3, 6 and 9, so row is already set when the first key
            // is added to it.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, AdUtils.dip2px(context, 64)));
            }
            final Button key = new Button(context);
            key.setText(KEYS[i]);
            key.setTextSize(24);
            // INVISIBLE, unlike GONE, still takes part in layout, so the blank key keeps its share
            // of the row.
            key.setVisibility(KEYS[i].isEmpty() ? INVISIBLE : VISIBLE);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key value is the button's label: a digit or Del.
                    onKey(key.getText().toString());
                }
            });
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // Margins are raw pixels, unlike the dp-converted row heights above.
            params.setMargins(8, 8, 8, 8);
            row.addView(key, params);
            keyViews.add(key);
        }
        // Applies the default colours: white text on translucent white keys.
        setThemeNumberInfo(null);
    }

    /** The keypad's colours; null for the default look. */
    public void setThemeNumberInfo(AppLockCusotmViewInfo info) {
        // The input dots take the same colour as the key digits.
        int textColor = info == null ? 0xFFFFFFFF : info.keyTextColor;
        for (Button key : keyViews) {
            key.setTextColor(textColor);
            key.setBackgroundColor(info == null ? 0x33FFFFFF : info.keyColor);
        }
        inputView.setTextColor(textColor);
    }

    public void setValidatePassWord(String password) {
        checker.setPassword(password);
    }

    public void setListener(KeypadListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener and any partial entry; the password given to the checker stays.
     */
    public void release() {
        listener = null;
        input.setLength(0);
    }

    private void onKey(String key) {
        if (PasswordChecker.isLocked()) {
            return;
        }
        // Any key other than Del appends, and the listener hears each digit but not deletions.
        if (!DELETE.equals(key)) {
            input.append(key);
            if (listener != null) {
                listener.onPasswordInput(key);
            }
        } else if (input.length() > 0) {
            // Del on an empty entry changes nothing, but the dots are still redrawn and the
            // listener is still told.
            input.deleteCharAt(input.length() - 1);
        }
        onInputChanged();
        // The field is cleared before the check, so a listener reacting to the result sees it
        // empty; if isComplete accepts four digits, pressing 1, 2, 3, 4 shows no dots and then
        // checks '1234'.
        if (input.length() > 0 && checker.isComplete(input)) {
            String attempt = input.toString();
            input.setLength(0);
            onInputChanged();
            checker.check(attempt, listener);
        }
    }

    private void onInputChanged() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            // One filled circle per digit, so the digits themselves are never shown.
            dots.append('\u25CF');
        }
        inputView.setText(dots);
        if (listener != null) {
            listener.onPasswordChanged(input.toString());
        }
    }
}

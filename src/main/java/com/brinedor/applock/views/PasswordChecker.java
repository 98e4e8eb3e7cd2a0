package com.brinedor.applock.views;

import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;

/**
 * The rules that the number, custom and pattern views share: input is checked once it is as long
 * as the password, and the fifth wrong one in a row calls onTooManyAttempts. While
 * WRONG_PASSWORD_LOCKED is set, input is ignored.
 */
class PasswordChecker {
    static final int MAX_WRONG_ATTEMPTS = 5;

    interface PasswordListener {
        void onPasswordInput(String number);

        void onPasswordChecked(boolean success);

        void onTooManyAttempts();
    }

    private String password = "";
    private int wrongAttempts = 0;

    void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    static boolean isLocked() {
        return PreferenceStore.getBoolean(AdTimeKeys.WRONG_PASSWORD_LOCKED, false);
    }

    boolean isComplete(CharSequence input) {
        return input.length() >= password.length();
    }

    /** Reports whether the input was right; the caller clears it either way. */
    void check(String input, PasswordListener listener) {
        boolean success = password.equals(input);
        wrongAttempts = success ? 0 : wrongAttempts + 1;
        if (listener != null) {
            listener.onPasswordChecked(success);
        }
        if (wrongAttempts >= MAX_WRONG_ATTEMPTS) {
            wrongAttempts = 0;
            if (listener != null) {
                listener.onTooManyAttempts();
            }
        }
    }
}

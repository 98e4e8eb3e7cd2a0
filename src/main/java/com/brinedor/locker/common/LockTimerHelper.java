package com.brinedor.locker.common;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The lockout after too many wrong passwords: its start is stored, so a lock view opened later
 * resumes the same countdown.
 */
public final class LockTimerHelper {
    public static final int LOCK_SECONDS = 30;

    private LockTimerHelper() {
    }

    public static void saveLockStartTime() {
        PreferenceStore.putLong(AdTimeKeys.LOCK_START_TIME, System.currentTimeMillis());
    }

    /**
     * Sends, once a second, a message whose what is the seconds left of the lockout, and 0 when it
     * is over.
     */
    public static void startCountdown(Timer timer, final Handler handler) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - PreferenceStore.getLong(AdTimeKeys.LOCK_START_TIME, 0);
                handler.sendEmptyMessage((int) Math.max(0, LOCK_SECONDS - elapsed / 1000));
            }
        }, 0, 1000);
    }
}

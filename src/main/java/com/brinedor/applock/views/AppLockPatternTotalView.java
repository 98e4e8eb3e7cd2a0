/*
 * Turns touches on a square 3 by 3 grid, under a tip line, into a string of dot digits. Each new
 * dot touched is reported to the listener, and the pattern goes to this view's PasswordChecker
 * once it is as long as the password or the finger lifts. The checker then reports the result, and
 * repeated failures, to the same listener. While the stored wrong-password lock flag is set,
 * touches do nothing.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.locker.Utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern lock: 3 by 3 dots, numbered 1 to 9 row by row, joined by touch. A pattern is the
 * digits of its dots in order.
 */
public class AppLockPatternTotalView extends LinearLayout {

    /**
     * Declares no methods of its own; it gives callers outside this package a public name for the
     * package-private PasswordListener.
     */
    public interface PatternLockListener extends PasswordChecker.PasswordListener {
    }

    public TextView tipTextView;
    private final PatternGrid patternGrid;
    /**
     * Each view has its own checker, so the wrong-attempt count starts at 0 for every new view.
     */
    private final PasswordChecker checker = new PasswordChecker();
    private PatternLockListener listener;

    public AppLockPatternTotalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        tipTextView = new TextView(context);
        tipTextView.setGravity(Gravity.CENTER);
        tipTextView.setText(R.string.draw_password);
        addView(tipTextView, new LayoutParams(LayoutParams.MATCH_PARENT, AdUtils.dip2px(context, 40)));
        patternGrid = new PatternGrid(context);
        // Both dotAt and onDraw size their cells from the width alone, so the grid must stay
        // square.
        int size = AdUtils.dip2px(context, 280);
        addView(patternGrid, new LayoutParams(size, size));
    }

    public void setStyleByThemeId(int themeId) {
        AppLockPatternThemeInfo theme = ThemeManager.getInstance().getPatternTheme(themeId);
        if (theme != null) {
            patternGrid.paint.setColor(theme.dotColor);
        }
    }

    public void setTipsColorByThemeId(int themeId) {
        AppLockPatternThemeInfo theme = ThemeManager.getInstance().getPatternTheme(themeId);
        tipTextView.setTextColor(theme != null ? theme.tipTextColor : 0xFFFFFFFF);
    }

    public void setValidatePassWord(String password) {
        // Null becomes the empty string; with an empty password isComplete holds for any input, so
        // the first dot touched ends and checks the pattern.
        checker.setPassword(password);
    }

    public void setListener(PatternLockListener listener) {
        this.listener = listener;
    }

    private class PatternGrid extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Integer> dots = new ArrayList<Integer>();
        /**
         * Set on ACTION_DOWN and cleared by finishPattern, so after a pattern is checked
         * mid-gesture the rest of that gesture is ignored until the next press.
         */
        private boolean drawing = false;

        PatternGrid(Context context) {
            super(context);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(AdUtils.dip2px(context, 4));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (PasswordChecker.isLocked()) {
                return true;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                drawing = true;
            }
            if (drawing && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                int dot = dotAt(event.getX(), event.getY());
                if (dot > 0 && !dots.contains(dot)) {
                    dots.add(dot);
                    if (listener != null) {
                        listener.onPasswordInput(String.valueOf(dot));
                    }
                    if (checker.isComplete(pattern())) {
                        finishPattern();
                    }
                }
            } else if (drawing && action == MotionEvent.ACTION_UP && !dots.isEmpty()) {
                finishPattern();
            }
            invalidate();
            return true;
        }

        private void finishPattern() {
            // The attempt is read before the dots are cleared, and the grid is reset before the
            // checker calls the listener, so callbacks see an empty grid.
            String attempt = pattern();
            dots.clear();
            drawing = false;
            checker.check(attempt, listener);
        }

        private String pattern() {
            StringBuilder pattern = new StringBuilder();
            for (int dot : dots) {
                pattern.append(dot);
            }
            return pattern.toString();
        }

        /** The dot under a point, or 0 when the point is not near one. */
        private int dotAt(float x, float y) {
            // A point counts only within a third of a cell of its cell's center: at width 840
            // (cell 280), (410, 150) lies about 14 px from dot 2's center and gives 2, while (300,
            // 150) lies about 120 px away and gives 0.
            float cell = getWidth() / 3f;
            int column = (int) (x / cell);
            int row = (int) (y / cell);
            // The int cast rounds toward zero, so an x just below 0 still gives column 0; the
            // distance test rejects such points instead.
            if (column < 0 || column > 2 || row < 0 || row > 2
                    || Math.hypot(x - (column + 0.5f) * cell, y - (row + 0.5f) * cell) > cell / 3) {
                return 0;
            }
            return row * 3 + column + 1;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = getWidth() / 3f;
            for (int dot = 1; dot <= 9; dot++) {
                float radius = dots.contains(dot) ? cell / 6 : cell / 12;
                // Dot d sits in column (d - 1) % 3 and row (d - 1) / 3, so dot 6 is in column 2,
                // row 1.
                canvas.drawCircle(((dot - 1) % 3 + 0.5f) * cell, ((dot - 1) / 3 + 0.5f) * cell, radius, paint);
            }
            for (int i = 1; i < dots.size(); i++) {
                int from = dots.get(i - 1) - 1;
                int to = dots.get(i) - 1;
                canvas.drawLine((from % 3 + 0.5f) * cell, (from / 3 + 0.5f) * cell,
                        (to % 3 + 0.5f) * cell, (to / 3 + 0.5f) * cell, paint);
            }
        }
    }
}

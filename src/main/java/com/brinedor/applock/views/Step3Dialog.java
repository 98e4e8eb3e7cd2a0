/*
 * A dialog with a set-now button and a not-set button, built through the nested Builder. Callers
 * set button texts and listeners on the Builder and then call create. create inflates
 * dialog_step3_layout with the Dialog style, applies the texts and wires each button to its
 * listener, passing the dialog and the matching BUTTON_POSITIVE or BUTTON_NEGATIVE constant.
 */
package com.brinedor.applock.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cm.locker.applock.security.clean.master.R;

public class Step3Dialog extends Dialog {

    public Step3Dialog(Context context) {
        super(context);
    }

    public Step3Dialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Holds choices until create is called. Each setter returns this so calls can be chained, and
     * a later call to the same setter replaces the earlier values.
     */
    public static class Builder {
        private Context context;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * A button's text is replaced only when its text was given, and its click is wired only
         * when both text and listener were given; a listener set with null text is ignored. The
         * wrapped click does not dismiss the dialog, so a listener that wants it closed must call
         * dismiss on the DialogInterface it receives. Each call makes a new dialog and a new
         * layout.
         */
        public Step3Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog reference is final so the click listeners below can pass it back to the
            // caller's listeners.
            final Step3Dialog dialog = new Step3Dialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_step3_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.btn_setNow)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.btn_setNow))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            }

            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.btn_notSet)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.btn_notSet))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }

}

package com.unstoppable.submitbuttonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stands in for SubmitButton of the submitbuttonview library (served by no registry here): a
 * button that, once clicked, shows it is working and takes no more clicks; doResult shows success
 * or failure for a second and then calls the OnResultEndListener; reset() makes it ready again.
 */
public class SubmitButton extends Button {

    private CharSequence label;
    private boolean busy;
    private OnResultEndListener onResultEndListener;
    private final Runnable resultEnd = new Runnable() {
        @Override
        public void run() {
            if (onResultEndListener != null)
                onResultEndListener.onResultEnd();
        }
    };

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
    }

    @Override
    public boolean performClick() {
        if (busy)
            return false;
        busy = true;
        setText("...");
        return super.performClick();
    }

    public void doResult(boolean succeed) {
        setText(succeed ? "✔" : "✘");
        removeCallbacks(resultEnd);
        postDelayed(resultEnd, 1000);
    }

    public void reset() {
        removeCallbacks(resultEnd);
        busy = false;
        setText(label);
    }

    public void setOnResultEndListener(OnResultEndListener listener) {
        onResultEndListener = listener;
    }

    public interface OnResultEndListener {
        void onResultEnd();
    }
}

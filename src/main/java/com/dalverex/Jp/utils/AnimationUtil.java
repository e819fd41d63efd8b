package com.dalverex.Jp.utils;

import android.view.MotionEvent;
import android.view.View;

public class AnimationUtil {

    /**
     * 点击效果: while a view is pressed it fades to pressedAlpha, and it fades back on release or
     * cancel. The touch listener returns false, so click listeners still fire. Null views are
     * skipped; calling again on the same view just replaces the listener.
     */
    public static void click(float pressedAlpha, View... views) {
        View.OnTouchListener listener = (v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().alpha(pressedAlpha).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().alpha(1.0f).setDuration(100).start();
                    break;
            }
            return false;
        };
        for (View view : views) {
            if (view != null) {
                view.setOnTouchListener(listener);
            }
        }
    }
}

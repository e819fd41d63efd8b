/*
 * EditText that keeps the cursor at the end of the text and swallows a press that comes too soon
 * after the previous one.
 */
package com.dalverex.Jp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 自定义输入框，默认光标移至最后、显示键盘后不可双击自动选中
 */
public class MyEditText extends EditText {

    private long lastClickTime = 0L;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any selection, whether by tap or by drag, collapses to the end, so text is always edited
        // at its end.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 500 毫秒内的再次按下直接消费，不触发双击
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long time = System.currentTimeMillis();
            // Each press resets the timer, so presses at 0, 300 and 700 ms are all consumed after
            // the first one.
            if (time - lastClickTime < 500L) {
                lastClickTime = time;
                return true;
            }
            lastClickTime = time;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Copies a hidden text field into a row of digit boxes and tells a listener whether the code is
 * complete. On every text change the watcher rewrites all boxes from the current text. It then
 * calls inputComplete when the length equals the box count, and invalidContent in every other
 * case. getEditContent reads the raw field, and changes made before a listener is set only update
 * the boxes.
 */
package com.dalverex.Jp.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.utils.ResUtil;

/**
 * Numeric SMS code input, declared in XML. A transparent EditText takes the digits and each digit
 * is shown in its own box; the box count in hg_view_verify_code is the code length.
 */
public class VerifyCodeView extends FrameLayout {

    private EditText editText;
    private LinearLayout boxLayout;
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_view_verify_code"), this);
        editText = findViewById(ResUtil.getId(context, "id", "et_code"));
        boxLayout = findViewById(ResUtil.getId(context, "id", "ll_code_boxes"));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The box count is read again on every change, so the layout sets the code length;
                // with text 12 and four boxes, boxes 0 and 1 show 1 and 2 and the other two are
                // cleared.
                int boxCount = boxLayout.getChildCount();
                for (int i = 0; i < boxCount; i++) {
                    ((TextView) boxLayout.getChildAt(i)).setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
                }
                if (inputCompleteListener == null) {
                    return;
                }
                // Every change that leaves the code short of full length counts as invalid.
                if (text.length() == boxCount) {
                    inputCompleteListener.inputComplete();
                } else {
                    inputCompleteListener.invalidContent();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public interface InputCompleteListener {
        /**
         * 验证码输入完成
         */
        void inputComplete();

        /**
         * 验证码未输满（如删除了一位）
         */
        void invalidContent();
    }
}

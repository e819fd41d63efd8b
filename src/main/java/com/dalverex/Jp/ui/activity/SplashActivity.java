/*
 * Gates the game behind a one-time agreement screen. onCreate reads isFirstStart from the
 * SDK_MEMORY preferences, and once that flag is false it goes straight to jumpToGame, which loads
 * the game activity class by name from a string resource. On a first start it shows the splash
 * layout instead: reject ends the whole process, while accept stores isFirstStart=false and then
 * jumps, so the screen keeps appearing until it is accepted once. initContentText turns two fixed
 * character ranges of the content text into tinted links that open ProtocolActivity with a URL
 * built from a template and the game id. The back key is consumed so this screen cannot be left
 * that way.
 */
package com.dalverex.Jp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ScreenUtil;

public class SplashActivity extends Activity {

    // 用户协议地址
    private final String userProtocolUrl = "https://www.sdk-portal.example/privacy/%s/user.html";
    // 隐私协议地址
    private final String privateProtocolUrl = "https://www.sdk-portal.example/privacy/%s/private.html";

    /**
     * The target class name comes from the string resource dalverex_game_activity. If no such class
     * exists, the error is only printed and this activity stays open, because finish() is skipped.
     */
    private void jumpToGame() {
        try {
            // The raw Class lets any activity named in the resource be launched without a
            // compile-time reference to it.
            Class gameActivity = Class.forName(ResUtil.getString(SplashActivity.this, "dalverex_game_activity"));
            Intent intent = new Intent(SplashActivity.this, gameActivity);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so pressing back in the game does
            // not return here.
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setActivityFullScreen(getWindow());
        SharedPreferences sp = getSharedPreferences("SDK_MEMORY", Context.MODE_PRIVATE);
        // The default is true, so a fresh install or cleared app data shows the agreement screen.
        boolean isFirstStart = sp.getBoolean("isFirstStart", true);
        if (!isFirstStart) {
            // No layout is set on this path; the activity launches the game and finishes without
            // drawing any content of its own.
            jumpToGame();
        } else {
            setContentView(ResUtil.getLayoutId(this, "hg_act_splash"));
            TextView rejectView = findViewById(ResUtil.getId(this, "id", "tv_reject"));
            TextView accessView = findViewById(ResUtil.getId(this, "id", "tv_access"));

            // Must run after setContentView, because it looks up tv_content in the layout just
            // inflated.
            initContentText();

            AnimationUtil.click(0.75f, rejectView, accessView);

            rejectView.setOnClickListener((v) -> {
                finish();
                // Exiting after finish stops the process, so the game is never started when the
                // user rejects.
                System.exit(0);
            });

            accessView.setOnClickListener((v) -> {
                // The flag is written before jumping, so it stays stored even if the game class
                // cannot be found and this screen remains open.
                sp.edit().putBoolean("isFirstStart", false).apply();
                jumpToGame();
            });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes back, leaving reject or accept as the only ways out of this
            // screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始内容文字
     */
    private void initContentText() {
        TextView contentView = findViewById(ResUtil.getId(this, "id", "tv_content"));

        String contentText = ResUtil.getString(this, "hg_splash_content");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(contentText);

        // The link covers characters 25 to 30, since the end index 31 is exclusive. The offsets
        // are fixed, so the resource text must keep the link words at these positions, and a
        // string shorter than 31 characters makes setSpan throw.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Any exception while building the URL or starting the activity is only printed,
                // so the tap then does nothing visible.
                try {
                    // The %s in the URL template is filled with the dalverex_game_id string
                    // resource.
                    String userProtocolUrl = String.format(SplashActivity.this.userProtocolUrl,
                            ResUtil.getString(SplashActivity.this, "dalverex_game_id"));
                    Intent intent = new Intent(SplashActivity.this, ProtocolActivity.class);
                    intent.putExtra("url", userProtocolUrl);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // super still applies the default link drawing; only the underline is switched off
                // afterwards.
                ds.setUnderlineText(false);
            }
        }, 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second link covers characters 32 to 37, leaving character 31 between the two links
        // outside any span.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    // The local variable shadows the field, so the template has to be reached
                    // through SplashActivity.this.
                    String privateProtocolUrl = String.format(SplashActivity.this.privateProtocolUrl,
                            ResUtil.getString(SplashActivity.this, "dalverex_game_id"));
                    Intent intent = new Intent(SplashActivity.this, ProtocolActivity.class);
                    intent.putExtra("url", privateProtocolUrl);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 32, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both link ranges also get one fixed text color so they stand out from the surrounding
        // text.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FFEC4E1F")), 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FFEC4E1F")), 32, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass touches on to the ClickableSpans.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(ssb);
    }

}

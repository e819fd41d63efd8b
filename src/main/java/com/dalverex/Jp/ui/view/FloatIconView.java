/*
 * Keeps one draggable floating icon above the activity window: show adds this view through
 * WindowManager, hide removes it, and destroy also clears the shared instance. A touch that moves
 * past a threshold drags the icon, and on release it snaps to the nearer side edge. A touch
 * released without moving opens FloatWindow. A three-second timer, created by show and restarted
 * after each release, slides the icon halfway out of its area and fades it, and the next touch
 * restores it.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;

public class FloatIconView extends RelativeLayout {

    private Activity activity;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private static final int SIDE_LEFT = 0;
    private static final int SIDE_RIGHT = 1;
    /**
     * Edge the icon was last snapped to; the fade-out reads it to decide which way to slide the
     * image.
     */
    private int side = SIDE_LEFT;

    private View iconView;

    private boolean showing = false;

    private int screenWidth;
    private int screenHeight;

    /**
     * Holds the density-based icon size; a third of it is how far a touch must move before it
     * counts as a drag.
     */
    private int touchSlop;

    /**
     * Touch-down position within the view; subtracting it from the raw screen position keeps the
     * same point of the icon under the finger while dragging.
     */
    private float touchDownX;
    private float touchDownY;

    private float rawX;
    private float rawY;

    private boolean dragging;

    private ImageView iconImage;

    private static FloatIconView instance;

    /**
     * The first call fixes the activity; later calls return the same instance whatever activity
     * they pass, until destroy clears it.
     */
    public static FloatIconView getInstance(Activity activity) {
        if (instance == null) {
            instance = new FloatIconView(activity);
        }
        return instance;
    }

    public FloatIconView(Activity activity) {
        super(activity);
        this.activity = activity;
        initView(activity);
    }

    public void destroy() {
        if (instance != null) {
            hide();
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            try {
                if (windowManager != null && iconView != null) {
                    windowManager.removeViewImmediate(iconView);
                }
            } catch (Exception e) {
                // 捕获可能的异常
                Logger.d("removeViewImmediate failed: " + e.getMessage());
            }
            iconView = null;
            activity = null;
            // Clearing the static reference lets the next getInstance build a new view for the
            // caller's activity.
            instance = null;
        }
    }


    public void hide() {
        if (!showing) {
            return;
        }

        Logger.d("隐藏悬浮窗");

        // 先取消计时器
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }

        try {
            // Removal is skipped when the view is not attached and failures are only logged;
            // showing becomes false either way, so a later show adds the view again.
            if (windowManager != null && iconView != null && iconView.isAttachedToWindow()) {
                windowManager.removeView(iconView);
            }
        } catch (Exception e) {
            Logger.d("removeView failed: " + e.getMessage());
        }

        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // 恢复原样
                iconImage.setAlpha(1.0f);
                iconImage.setScrollX(0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateLayoutPosition();
                } else {
                    float x = touchDownX - event.getX();
                    float y = touchDownY - event.getY();
                    // Integer division: at 160 dpi the slop is 48, so a move of more than 16
                    // pixels on either axis starts a drag, while smaller moves keep it a tap.
                    if (Math.abs(x) > touchSlop / 3 || Math.abs(y) > touchSlop / 3) {
                        updateLayoutPosition();
                    } else {
                        break;
                    }
                }
                // Reached only after a position update; from then on every move follows the finger
                // without the threshold check.
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both a drag and a tap restart the fade countdown, but only if show has already
                // created the timer. A cancelled tap opens nothing.
                if (dragging) {
                    snapToEdge();
                    if (hideTimer != null) {
                        hideTimer.cancel();
                        hideTimer.start();
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) showFloatWindow();
                    if (hideTimer != null) {
                        hideTimer.cancel();
                        hideTimer.start();
                    }
                }
                dragging = false;
                touchDownX = touchDownY = 0;
                break;
        }
        return true;
    }

    public void show() {
        if (showing) {
            return;
        }

        Logger.d("显示悬浮窗");
        // Each show creates a fresh hide timer, which hide cancels and drops again.
        windowManager.addView(iconView, layoutParams);
        startHideTimer();
        showing = true;
    }

    private void initView(Activity activity) {
        // Inflating with this as root returns this view itself, so the view added in show is the
        // same one that setSide and updateLayoutPosition move.
        iconView = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_icon_view"), this);
        iconImage = iconView.findViewById(ResUtil.getId(activity, "id", "iv_float"));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        int screenHeightPx = metrics.heightPixels;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        touchSlop = dpiToIconSize(metrics.densityDpi);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置窗口标志，使悬浮窗能够接收触摸事件
        // FLAG_NOT_FOCUSABLE: 不获取焦点
        // FLAG_NOT_TOUCH_MODAL: 只处理自身区域触摸事件
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        // The icon starts docked at the left edge, two fifths down the screen: on a display 2400
        // pixels tall, y is 960.
        layoutParams.y = screenHeightPx * 2 / 5;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Records the side and moves the window there; a value other than the two constants only
     * reapplies the current layout params.
     */
    private void setSide(int side) {
        switch (side) {
            case SIDE_LEFT:
                this.side = SIDE_LEFT;
                layoutParams.x = 0;
                break;
            case SIDE_RIGHT:
                this.side = SIDE_RIGHT;
                layoutParams.x = screenWidth;
                break;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void showFloatWindow() {
        FloatWindow.getInstance(activity).show();
    }

    private void updateLayoutPosition() {
        layoutParams.x = (int) (rawX - touchDownX);
        layoutParams.y = (int) (rawY - touchDownY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    private CountDownTimer hideTimer;

    private void startHideTimer() {
        // Three seconds with one-second ticks; a tick that finds a drag in progress cancels the
        // countdown, and the release handler restarts it.
        hideTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (dragging) {
                    hideTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (!dragging) {
                    if (side == SIDE_LEFT) {
                        // A positive scroll shifts the image left by half the view width, cutting
                        // that half off on the left edge; when docked right, the negative scroll
                        // cuts it off on the right.
                        iconImage.setScrollX(iconView.getWidth() / 2);
                    } else {
                        iconImage.setScrollX(-iconView.getWidth() / 2);
                    }
                    iconImage.setAlpha(0.4f);
                } else {
                    hideTimer.cancel();
                }
            }
        }.start();
    }

    private void snapToEdge() {
        int[] location = new int[2];
        getLocationOnScreen(location);

        int x = location[0];
        // Compares the icon's left edge with where it would sit if centred: on a 1080-pixel screen
        // with a 100-pixel icon the cut-off is 490, so x 400 docks left and x 600 docks right.
        if (x < screenWidth / 2 - getWidth() / 2) {
            setSide(SIDE_LEFT);
        } else {
            setSide(SIDE_RIGHT);
        }
    }

    /**
     * Steps through density buckets, so 480 dpi reaches the last branch and gives 108, which makes
     * the drag threshold 36 pixels.
     */
    private int dpiToIconSize(int dpi) {
        if (dpi <= 120) {
            return 36;
        } else if (dpi <= 160) {
            return 48;
        } else if (dpi <= 240) {
            return 72;
        } else if (dpi <= 320) {
            return 96;
        } else {
            return 108;
        }
    }

}

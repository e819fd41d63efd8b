/*
 * Runs dialogs through one process-wide FIFO so that at most one queued dialog is shown at a time.
 * addDialog enqueues and calls showNext at once; showNext polls only while nothing is showing,
 * then shows the polled dialog and sets the showing flag. Only onDialogDismissed or onDestroy
 * clears that flag, so every dialog handed to the queue must call onDialogDismissed from its own
 * dismiss, as the sign-in and review dialogs do.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Dialog;

import com.dalverex.Jp.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 弹窗队列管理器，确保同一时间只显示一个弹窗
 */
public class DialogQueueManager {
    private static final String TAG = DialogQueueManager.class.getSimpleName();
    /**
     * Volatile so that double-checked getInstance never hands out a partly built instance.
     */
    private static volatile DialogQueueManager instance;

    // 弹窗队列
    private final Queue<DialogTask> dialogQueue = new LinkedList<>();

    // 当前是否有弹窗正在显示
    private boolean showing = false;

    // 当前弹窗引用
    private WeakReference<Dialog> currentDialog;

    private DialogQueueManager() {
    }

    public static DialogQueueManager getInstance() {
        if (instance == null) {
            synchronized (DialogQueueManager.class) {
                if (instance == null) {
                    instance = new DialogQueueManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加弹窗到队列
     */
    public void addDialog(Dialog dialog, String tag) {
        if (dialog == null) return;

        DialogTask task = new DialogTask(dialog, tag, System.currentTimeMillis());

        synchronized (dialogQueue) {
            dialogQueue.offer(task);
            Logger.d(TAG, "添加弹窗到队列: " + tag + ", 当前队列大小: " + dialogQueue.size());
        }

        // 尝试显示下一个弹窗
        showNext();
    }

    /**
     * 显示下一个弹窗
     */
    private void showNext() {

        if (showing) {
            return;
        }

        DialogTask task;
        synchronized (dialogQueue) {
            task = dialogQueue.poll();
        }

        if (task == null) {
            Logger.w(TAG,"队列为空，无需显示");
            return;
        }

        try {
            Dialog dialog = task.dialog;
            // A task whose dialog has no context is dropped. The next task waits for the next
            // addDialog or onDialogDismissed.
            if (dialog == null || dialog.getContext() == null) {
                Logger.w(TAG, "弹窗已失效，跳过: " + task.tag);
                return;
            }

            // 设置当前弹窗
            currentDialog = new WeakReference<>(dialog);

            dialog.show();
            // The flag is set only after show returns. A show that throws leaves it false, and the
            // catch moves on to the following task, recursing until one dialog shows or the queue
            // is empty.
            showing = true;
            Logger.d(TAG, "显示弹窗: " + task.tag + ", 队列剩余: " + dialogQueue.size());

        } catch (Exception e) {
            showing = false;
            // 递归显示下一个
            showNext();
        }
    }

    /**
     * 弹窗关闭时调用
     */
    public void onDialogDismissed() {
        Logger.d(TAG,"弹窗关闭");
        showing = false;
        currentDialog = null;

        // 显示下一个弹窗
        showNext();
    }

    /**
     * 清空所有弹窗
     */
    public void onDestroy() {
        // The queue is cleared before the dismiss below, because that dialog's dismiss calls
        // onDialogDismissed, and showNext would otherwise pop the next queued dialog.
        synchronized (dialogQueue) {
            dialogQueue.clear();
        }

        if (currentDialog != null) {
            Dialog dialog = currentDialog.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        showing = false;
        currentDialog = null;
        Logger.d(TAG,"清空所有弹窗");
    }

    /**
     * 弹窗任务类
     */
    public static class DialogTask {
        public Dialog dialog;
        public String tag;
        public long timestamp;

        public DialogTask(Dialog dialog, String tag, long timestamp) {
            this.dialog = dialog;
            this.tag = tag;
            this.timestamp = timestamp;
        }
    }
}

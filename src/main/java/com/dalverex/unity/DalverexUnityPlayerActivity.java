/*
 * Unity player activity that forwards its start, resume, pause, stop and destroy callbacks to
 * DalverexSDK with itself as the argument. In each override the superclass step runs first, then
 * the SDK call, and the forwarding is logged.
 */
package com.dalverex.unity;

import android.util.Log;

import com.dalverex.Jp.DalverexSDK;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity 的 {@link UnityPlayerActivity} 子类：在生命周期内转发 Dalverex SDK。
 *
 * <p>作为主入口 Activity 时请将 AndroidManifest 中 {@code android:name} 指向本类。</p>
 */
public class DalverexUnityPlayerActivity extends UnityPlayerActivity {

    private static final String TAG = "DalverexUnityPlayerActivity";

    @Override
    protected void onStart() {
        super.onStart();
        DalverexSDK.getInstance().onStart(this);
        Log.d(TAG, "onStart -> SDK.onStart 333");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DalverexSDK.getInstance().onResume(this);
        Log.d(TAG, "onResume -> SDK.onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DalverexSDK.getInstance().onPause(this);
        Log.d(TAG, "onPause -> SDK.onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DalverexSDK.getInstance().onStop(this);
        Log.d(TAG, "onStop -> SDK.onStop");
    }

    @Override
    protected void onDestroy() {
        // The SDK's onDestroy runs only after Unity's own teardown in super.onDestroy has
        // completed.
        super.onDestroy();
        DalverexSDK.getInstance().onDestroy(this);
        Log.d(TAG, "onDestroy -> SDK.onDestroy");
    }
}

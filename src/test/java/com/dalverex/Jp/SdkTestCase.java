package com.dalverex.Jp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.helper.GameHelper;
import com.dalverex.stub.BackendStub;
import com.dalverex.unity.DalverexUnityBridge;
import com.dalverex.unity.DalverexUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the job tests: a fresh backend stand-in on 127.0.0.1 (HttpConfig.Url points
 * at it through the dalverex.api.url property), the SDK's singletons cleared, and the game
 * activity that a Unity game runs in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /** The values the manifest's meta-data names. */
    public static final String GAME_ID = "demo_game_1001";
    public static final String GAME_KEY = "demo_client_secret_0123456789";

    private static final String[] SINGLETONS = {
            "com.dalverex.Jp.DalverexSDK", "com.dalverex.Jp.listener.CallbackManager",
            "com.dalverex.Jp.config.CurrentUserConfig", "com.dalverex.Jp.config.CurrentRoleConfig",
            "com.dalverex.Jp.config.SdkConfig", "com.dalverex.Jp.config.OpenServerConfig",
            "com.dalverex.Jp.ui.dialog.DialogQueueManager", "com.dalverex.Jp.ui.dialog.FloatWindow",
            "com.dalverex.Jp.ui.dialog.InviteReviewDialog", "com.dalverex.Jp.ui.dialog.QuestionnaireDialog",
            "com.dalverex.Jp.ui.view.FloatIconView", "com.dalverex.Jp.utils.helper.TapAdHelper",
            "com.dalverex.Jp.utils.helper.TapV4Helper", "com.dalverex.Jp.utils.helper.TapNativeHelper",
            "com.dalverex.Jp.utils.helper.RewardAdManager", "com.dalverex.Jp.utils.helper.GameHelper",
            "com.dalverex.Jp.utils.helper.InitializeHelper", "com.dalverex.Jp.utils.helper.DYJLHelper",
            "com.dalverex.Jp.utils.helper.ReyunHelper", "com.dalverex.Jp.utils.helper.ShareHelper",
            "com.dalverex.Jp.utils.OAIdUtil", "com.dalverex.Jp.utils.ImageDownloader",
    };

    protected BackendStub backend;
    protected Activity activity;

    @Before
    public void startBackendAndGame() throws Exception {
        if (System.getenv("SDK_LOG") != null) ShadowLog.stream = System.out;
        for (String name : SINGLETONS) setStatic(Class.forName(name), "instance", null);
        setStatic(DalverexUnityBridge.class, "sHasInitSuccess", false);
        setStatic(DalverexUnityBridge.class, "sUnityCallbackGameObject", null);
        UnityPlayer.MESSAGES.clear();
        backend = new BackendStub(GAME_ID, GAME_KEY);
        backend.start();
        activity = Robolectric.buildActivity(DalverexUnityPlayerActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        GameHelper.getInstance().reset(); // the play-time heartbeat runs on a java.util.Timer
        backend.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the backend has answered a request to this path. */
    protected void waitForRequest(String path) {
        waitFor(() -> backend.last(path) != null);
        idleFor(100);
    }

    /** Lets the main looper run for a short while, for answers that change nothing visible. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The last event of this type that reached Unity, or null. */
    public static JSONObject unityEvent(String type) {
        synchronized (UnityPlayer.MESSAGES) {
            for (int i = UnityPlayer.MESSAGES.size() - 1; i >= 0; i--) {
                try {
                    JSONObject event = new JSONObject(UnityPlayer.MESSAGES.get(i)[2]);
                    if (type.equals(event.optString("type"))) return event;
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /** What a Unity game does at start: init through the bridge, until the init event arrives. */
    protected void initThroughBridge() {
        DalverexUnityBridge.init(activity, "GameRoot", "OnSdkEvent");
        waitFor(() -> unityEvent("init") != null);
    }

    /** The view with this id name in the latest dialog. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inDialog(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        T view = (T) dialog.findViewById(ResUtil.getId(dialog.getContext(), "id", idName));
        if (view == null) fail("no view " + idName + " in the latest dialog");
        return view;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (Modifier.isFinal(field.getModifiers())) throw new IllegalArgumentException(name + " is final");
        field.set(null, value);
    }

    /**
     * Logs in the simplest way the program does: bridge login, then on the phone-code view the
     * agreement box when shown, the phone, "get code", the code the backend sent and OK, as a
     * real-named adult; an account without a password is a returning one, so set-password does
     * not show (one with a password counts as new and reports a register).
     */
    protected void loginByPhoneCode(String phone) {
        BackendStub.User user = backend.user(phone);
        user.seen = user.password == null;
        user.real = true;
        user.age = 30;
        if (unityEvent("init") == null) initThroughBridge();
        DalverexUnityBridge.login(activity);
        if (inDialog("ll_protocol").getVisibility() == View.VISIBLE) inDialog("iv_check_protocol").performClick();
        this.<EditText>inDialog("et_phone").setText(phone);
        inDialog("tv_get_code").performClick();
        waitFor(() -> backend.codeFor(phone) != null);
        this.<EditText>inDialog("et_verify").setText(backend.codeFor(phone));
        inDialog("tv_ok").performClick();
        waitFor(() -> unityEvent("login") != null);
    }
}

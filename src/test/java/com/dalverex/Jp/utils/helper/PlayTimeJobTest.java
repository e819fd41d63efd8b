/*
 * Checks the play-time heartbeat that begins after a phone-code login, which posts to
 * /updatePlayGameTime with the session token and a 16-character randKey. The test walks one
 * logged-in user through three answers in order: banned, under-age, then a backend that no longer
 * holds the session. Between ticks it changes the stub's user record or replaces the stub.
 * nextTick runs the scheduled TimerTask at once through reflection instead of waiting a minute,
 * and content reads the text of the dialog that tick opened.
 */
package com.dalverex.Jp.utils.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dalverex.Jp.LoginTestCase;
import com.dalverex.Jp.ui.dialog.BannedDialog;
import com.dalverex.Jp.ui.dialog.LimitAgeDialog;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.stub.BackendStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.TimerTask;

public class PlayTimeJobTest extends LoginTestCase {
    private static final String PHONE = "13400000001";

    @Test
    public void playTimeAnswersStopTheGame() throws Exception {
        loginByPhoneCode(PHONE);
        BackendStub.User user = backend.user(PHONE);
        waitForRequest("/updatePlayGameTime");
        String randKey = backend.last("/updatePlayGameTime").form.get("randKey");
        assertEquals(16, randKey.length());
        assertEquals(user.token, backend.last("/updatePlayGameTime").token);

        user.banned = true;
        assertEquals("账号已被封禁", content(nextTick(BannedDialog.class)));
        // The banned tick sends the same randKey as the first heartbeat, so the key is not
        // regenerated per request.
        assertEquals(randKey, backend.last("/updatePlayGameTime").form.get("randKey"));

        user.banned = false;
        user.age = 15;
        // Lifting the ban and setting age 15 with minorPlayTicks at 0 makes the next answer the
        // minor-limit case, which opens LimitAgeDialog instead of BannedDialog.
        backend.minorPlayTicks = 0;
        assertTrue(nextTick(LimitAgeDialog.class).isShowing());

        // A new stub replaces the one that issued this user's token, so the next heartbeat is
        // answered as an invalid session and BannedDialog shows the escaped message below.
        backend.stop();
        backend = new BackendStub(GAME_ID, GAME_KEY);
        backend.start();
        assertEquals("\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", content(nextTick(BannedDialog.class)));
    }

    /** Runs the heartbeat's next minute now (its Timer runs on wall-clock time) and waits for the dialog it opens. */
    private Dialog nextTick(Class<? extends Dialog> type) throws Exception {
        // The dialog shown before the tick is kept so the wait below accepts only a dialog this
        // tick opened, not one left from an earlier step of the same test.
        Dialog before = ShadowDialog.getLatestDialog();
        Field task = GameHelper.class.getDeclaredField("timerTask");
        task.setAccessible(true);
        ((TimerTask) task.get(GameHelper.getInstance())).run();
        // Both checks are needed because the previous step's dialog may have the same type; a new
        // dialog of the wrong type keeps waiting.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && type.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    private static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(ResUtil.getId(dialog.getContext(), "id", "tv_content"))).getText().toString();
    }
}

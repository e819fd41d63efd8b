/*
 * Checks that DalverexSDK.isRootAvailable judges the device by the Build type Robolectric reports:
 * a user build counts as clean, while userdebug and eng builds count as rooted. The second
 * argument decides whether a rooted result also opens a BannedDialog. Each test builds its own
 * plain Activity, since this class does not use SdkTestCase.
 */
package com.dalverex.Jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.widget.TextView;

import com.dalverex.Jp.ui.dialog.BannedDialog;
import com.dalverex.Jp.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootCheckTest {

    @Test
    public void rootCheckFollowsBuildType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShadowBuild.setType("user");
        assertFalse(DalverexSDK.getInstance().isRootAvailable(activity, false));
        // A user build must pass silently, with no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        ShadowBuild.setType("userdebug");
        assertTrue(DalverexSDK.getInstance().isRootAvailable(activity, false));
        assertEquals("检测到游戏在非正式版系统环境中运行", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rootedDeviceGetsExitOnlyDialogWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShadowBuild.setType("user");
        // With the dialog flag on, a clean build still opens no dialog.
        DalverexSDK.getInstance().isRootAvailable(activity, true);
        assertNull(ShadowDialog.getLatestDialog());

        ShadowBuild.setType("eng");
        assertTrue(DalverexSDK.getInstance().isRootAvailable(activity, true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BannedDialog && dialog.isShowing());
        // tv_content is found by name, as for every SDK view, and its text must mention ROOT.
        TextView message = dialog.findViewById(ResUtil.getId(activity, "id", "tv_content"));
        assertTrue(message.getText().toString().contains("ROOT"));
    }
}

/*
 * Tests the update prompt by changing BackendStub's init config before init. versionIsNew 0 with
 * forceUpdate 1 must show a dialog with no cancel button, and its OK button opens packageUrl while
 * the dialog stays open. forceUpdate 2 with a tapAppId gives a dialog that can be closed, and its
 * OK button shows a toast instead of opening the URL. An ftp packageUrl is never opened.
 */
package com.dalverex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.dalverex.Jp.SdkTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update prompt the init answer asks for (UpdateDialog). */
public class UpdateJobTest extends SdkTestCase {

    private JSONObject outdated(String force, String packageUrl) throws Exception {
        // config returns the JSONObject held in BackendStub's map, so these puts change what /init
        // answers. Each test must call this before initThroughBridge.
        return backend.config("init").put("versionIsNew", "0").put("forceUpdate", force)
                .put("packageUrl", packageUrl).put("updateDescription", "v2 is out");
    }

    @Test
    public void forcedUpdateOpensPackageUrl() throws Exception {
        outdated("1", "https://example.com/game.apk");
        initThroughBridge();
        assertEquals("v2 is out", ((TextView) inDialog("update_content")).getText().toString());
        // A forced update hides the cancel button, so OK is the only way out of the dialog.
        assertEquals(View.GONE, inDialog("update_cancel").getVisibility());
        inDialog("update_ok").performClick();
        assertEquals("https://example.com/game.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        // The forced dialog is still showing after OK has opened the URL.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void optionalUpdateGoesThroughTapTapAndCanBeClosed() throws Exception {
        // The chained put adds tapAppId to the same init object, because put returns the object it
        // was called on.
        outdated("2", "https://example.com/game.apk").put("tapAppId", "tap-1");
        initThroughBridge();
        inDialog("update_ok").performClick();
        assertEquals("取消更新", ShadowToast.getTextOfLatestToast());
        // OK on this optional update starts no activity, even though packageUrl is a web link.
        assertNull(shadowOf(activity).getNextStartedActivity());
        inDialog("update_cancel").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void packageUrlThatIsNoWebOrTapLinkIsNotOpened() throws Exception {
        outdated("2", "ftp://example.com/game.apk");
        initThroughBridge();
        inDialog("update_ok").performClick();
        // An ftp URL starts no activity, unlike the https URL in the forced test.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

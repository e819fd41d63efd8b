/*
 * Drives the VIP customer-service dialog opened from the floating menu: copying the VIP code,
 * following the jump link, and saving the VIP image to the gallery. It also covers the
 * storage-permission path taken on an older SDK. openVip enables the VIP invite in the role
 * config, fills the vip config, logs in with a role, and opens the dialog, which replaces the
 * float window. Saved bytes and permission results pass through Robolectric shadows of the content
 * resolver and the activity.
 */
package com.dalverex.Jp.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;

import com.dalverex.Jp.ui.dialog.VIPCustomerDialog;
import com.dalverex.unity.DalverexUnityBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class VipCustomerJobTest extends FloatTestCase {

    private Dialog openVip(String image) throws Exception {
        // Both configs are filled before login, so the data is in place when the menu is opened.
        backend.config("role").getJSONObject("inviteVip").put("status", 1);
        backend.config("vip").put("customer", "VIP888").put("jumpUrl", "https://example.com/vip").put("image", image);
        loginByPhoneCode(PHONE);
        enterRole();
        tapIcon();
        tapMenu("VIP客服");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VIPCustomerDialog);
        assertFalse(window.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void vipDialogCopiesJumpsAndSavesTheImage() throws Exception {
        String image = backend.getUrl() + "vip.png";
        openVip(image);
        tap("tv_copy_code");
        assertEquals("VIP888", clipboard());
        tap("iv_ok");
        // The jump button starts a view intent for jumpUrl.
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals("https://example.com/vip", jump.getDataString());

        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        // The shadow resolver numbers the next insert 1, so the stream registered under that id
        // receives whatever the dialog writes for the image.
        media.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        media.registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), saved);
        tap("tv_save_img");
        waitForToast("已保存图片");
        ContentValues values = media.getInsertStatements().get(0).getContentValues();
        // The image goes in as a MediaStore row whose name has the IMG_VIP_CUSTOMER_ prefix, under
        // DCIM/Camera/.
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("IMG_VIP_CUSTOMER_"));
        assertEquals("DCIM/Camera/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // What the image address serves is what is stored.
        try (InputStream served = new URL(image).openStream()) {
            assertArrayEquals(served.readAllBytes(), saved.toByteArray());
        }
    }

    @Test
    public void onOldAndroidSavingAsksForStorageAndFollowsTheResult() throws Exception {
        // The empty image address means that a granted permission leads to a failed download, the
        // last case below.
        Dialog vip = openVip("");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to P takes the storage-permission path. The finally block restores the
        // real value so that later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            tap("tv_save_img");
            // Declining the explanation prompt only toasts.
            tap("tv_cancel");
            assertEquals("由于未授予存储权限，无法保存图像，您可以使用截图方式手动保存", ShadowToast.getTextOfLatestToast());
            // Save is clicked again through the VIP dialog's own view, and the prompt is accepted
            // so that the permission request is raised.
            find(vip.getWindow().getDecorView(), "tv_save_img").performClick();
            tap("tv_submit");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(storage[0], request.requestedPermissions[0]);
        // Results are fed back through the bridge with the request code Robolectric recorded. Each
        // result is followed by a short idle so its toast can appear.
        DalverexUnityBridge.onRequestPermissionsResult(activity, request.requestCode, storage, new int[]{PackageManager.PERMISSION_DENIED});
        idleFor(50);
        // A denial reports storage as forbidden with no further prompt.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已禁止存储权限且不再提示"));
        // An interrupted request answers with empty arrays; nothing is saved.
        DalverexUnityBridge.onRequestPermissionsResult(activity, request.requestCode, new String[0], new int[0]);
        idleFor(50);
        assertEquals("需要存储权限才能保存图片，您可以使用截图方式手动保存", ShadowToast.getTextOfLatestToast());
        // Granted, the download starts; this dialog has no image, so there is nothing to save.
        DalverexUnityBridge.onRequestPermissionsResult(activity, request.requestCode, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        idleFor(50);
        assertEquals("下载异常，建议您使用截图方式保存", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Saves a remote image into the device's shared DCIM/Camera media collection. downloadImage stores
 * the activity and URL in fields, then either asks for write-storage permission (Android 9 and
 * lower only) or starts the download at once. The host activity must forward its permission
 * results to onRequestPermissionsResult, which resumes the download from those stored fields when
 * permission is granted. Glide fetches the image as a cached file, and saveImage copies that file
 * into a new MediaStore entry. Because the activity and URL are shared fields of one instance, a
 * later downloadImage call replaces what a pending permission result or download will use.
 */
package com.dalverex.Jp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalverex.Jp.ui.dialog.TipsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageDownloader {
    private static final String TAG = ImageDownloader.class.getSimpleName();
    private static volatile ImageDownloader instance;
    /**
     * Only permission results carrying this code are handled, so other requests made by the same
     * activity pass through untouched.
     */
    private static final int REQUEST_STORAGE_CODE = 11501;
    /**
     * Set by downloadImage and read later by the permission callback and the Glide callbacks,
     * which run after downloadImage has returned.
     */
    private Activity activity;
    private String imageUrl = "";

    private ImageDownloader() {
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock once the instance
     * exists.
     */
    public static ImageDownloader getInstance() {
        if (instance == null) {
            synchronized (ImageDownloader.class) {
                if (instance == null) {
                    instance = new ImageDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * 图片下载
     */
    public void downloadImage(Activity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        checkStoragePermission(activity);
    }

    /**
     * Must be called from the host activity's onRequestPermissionsResult; only the first result is
     * checked because a single permission is requested.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.i(TAG, "用户同意存储权限申请");
                startDownload();
            } else {
                // A denial with no rationale to show means the user chose not to be asked again,
                // so the longer message points them to system settings instead.
                if (permissions.length > 0 && !activity.shouldShowRequestPermissionRationale(permissions[0])) {
                    Logger.i(TAG, "用户拒绝存储权限申请并选择不再提示");
                    ToastUtil.showLong(activity, "您已禁止存储权限且不再提示，建议您使用截图方式手动保存，或前往[系统设置]>[应用]>[应用名称]>[权限]中手动开启。");
                } else {
                    Logger.i(TAG, "用户拒绝存储权限申请");
                    ToastUtil.show(activity, "需要存储权限才能保存图片，您可以使用截图方式手动保存");
                }
            }
        }
    }

    /**
     * 检查存储权限
     */
    private void checkStoragePermission(Activity activity) {
        // From Android 10 (Q) saveImage writes through MediaStore with a relative path and needs
        // no storage permission, so the check applies only to Android 9 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
                activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            TipsDialog dialog = new TipsDialog(activity, new TipsDialog.Callback() {
                @Override
                public void submit() {
                    // The grant or denial arrives later in the activity's
                    // onRequestPermissionsResult, which has to pass it back to this class.
                    activity.requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_STORAGE_CODE);
                }

                @Override
                public void cancel() {
                    ToastUtil.show(activity, "由于未授予存储权限，无法保存图像，您可以使用截图方式手动保存");
                }
            });
            dialog.setMessage("申请存储权限",
                    "为了将图像下载并保存到当前设备，请允许我们访问您的存储空间。您可以点击“确认”进行授权，或在“取消”之后手动截图保存图像。");
            dialog.show();
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        // A null or empty URL ends here with a toast, without calling Glide.
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtil.show(activity, "下载异常，建议您使用截图方式保存");
            return;
        }

        CustomTarget<File> target = new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                if (saveImage(activity, resource)) {
                    ToastUtil.show(activity, "已保存图片");
                } else {
                    ToastUtil.show(activity, "下载失败，建议您使用截图方式保存");
                }
            }

            // Nothing to release here, since the file is already copied in onResourceReady.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                ToastUtil.show(activity, "下载失败，建议您使用截图方式保存");
            }
        };

        // Binding to the activity ties the request to its lifecycle, so the load is cleared if the
        // activity is destroyed first.
        Glide.with(activity)
                .asFile()
                .load(imageUrl)
                .into(target);
    }

    private boolean saveImage(Activity activity, File cacheFile) {
        // 保存到 DCIM 公共目录
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps names apart between saves; a time of 12345 ms gives
        // IMG_VIP_CUSTOMER_12345.png.
        String displayName = "IMG_VIP_CUSTOMER_" + System.currentTimeMillis() + ".png";
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

        // Android 10 and later place the file through RELATIVE_PATH; older versions need an
        // absolute DATA path, so the directory is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera/");
        } else {
            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
            File legacyDir = new File(dir);
            if (!legacyDir.exists()) legacyDir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, dir + displayName);
        }

        // 插入到媒体库
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert returns null when the media entry cannot be created, and nothing is written.
        if (uri == null) return false;

        // Both streams close automatically; the file is copied in 8192-byte chunks until read
        // returns end of stream.
        try (OutputStream os = activity.getContentResolver().openOutputStream(uri); FileInputStream fis = new FileInputStream(cacheFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Logger.e("图片保存失败: " + e.getMessage());
            // Removes the partly written entry so no broken image is left in the gallery.
            activity.getContentResolver().delete(uri, null, null);
            return false;
        }

        return true;
    }
}

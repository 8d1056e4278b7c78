/*
 * Runs an action behind the storage write permission. checkWriteStoragePermission either runs the
 * action at once or keeps it and asks the user. The activity must then pass its permission result
 * to onRequestPermissionsResult, which runs the kept action only if permission was granted.
 */
package com.vallenor.library.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsUtils {

    /**
     * The request code that ties the result back to this request.
     */
    private static final int REQUEST_WRITE_STORAGE = 7001;

    private final Activity activity;
    /**
     * Only one action waits at a time, so a second request before the result replaces the first.
     */
    private Runnable pendingWrite;

    public PermissionsUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the action now when writing is allowed, else after the user grants it.
     */
    public void checkWriteStoragePermission(Runnable action) {
        // From Android 10 (Q) on, the permission is not checked and the action runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            action.run();
        } else {
            pendingWrite = action;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_STORAGE && pendingWrite != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pendingWrite.run();
        }
        // Cleared after any result, even one for another request code, so a denied action never
        // runs later.
        pendingWrite = null;
    }
}

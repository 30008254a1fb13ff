/*
 * Asks for Android permissions in two steps. First the caller narrows its list to the permissions
 * not yet granted. Then it requests them under one request code, which comes back with the result.
 */
package com.lordanor.leaperkim.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestUtil {
    /**
     * Read back by MainActivity.handlerGrantResult.
     */
    public static final int REQUEST_CODE_MULTIPLE_PERMISSION = 32898;

    /**
     * Returns the permissions of the list that are not granted yet.
     */
    public static List<String> filterNeedAuthorizePermission(Activity activity, String... permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own. An empty argument list gives an empty result.
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }

    public static void requestMultiplePermission(Activity activity, String[] permissions) {
        // The grant result reaches the activity's onRequestPermissionsResult with
        // REQUEST_CODE_MULTIPLE_PERMISSION.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_MULTIPLE_PERMISSION);
    }
}

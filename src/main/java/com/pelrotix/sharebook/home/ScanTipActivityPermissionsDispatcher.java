/*
 * Wraps scan() in a camera permission check for ScanTipActivity: scanWithCheck runs it directly
 * when the permission is granted, or starts a system request tagged REQUEST_SCAN.
 * onRequestPermissionsResult runs it once that matching request comes back granted.
 */
package com.pelrotix.sharebook.home;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ScanTipActivityPermissionsDispatcher {
    private static final int REQUEST_SCAN = 4;

    private static final String[] PERMISSION_SCAN = new String[]{Manifest.permission.CAMERA};

    private ScanTipActivityPermissionsDispatcher() {
    }

    static void scanWithCheck(ScanTipActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SCAN)) {
            target.scan();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SCAN, REQUEST_SCAN);
        }
    }

    static void onRequestPermissionsResult(ScanTipActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SCAN:
                // A denial or an unrelated request code does nothing, so the user stays on the
                // tips screen.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.scan();
                }
                break;
            default:
                break;
        }
    }
}

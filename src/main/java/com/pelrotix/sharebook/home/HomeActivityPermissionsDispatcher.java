/*
 * Checks and requests the camera permission for HomeActivity.scan: scanWithCheck scans at once
 * when granted, otherwise requests with code 1, and the result handler scans only for that code
 * when verifyPermissions accepts the results.
 */
package com.pelrotix.sharebook.home;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {
  private static final int REQUEST_SCAN = 1;

  /**
   * The single permission whose grant scan depends on.
   */
  private static final String[] PERMISSION_SCAN = new String[] {"android.permission.CAMERA"};

  private HomeActivityPermissionsDispatcher() {
  }

  static void scanWithCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SCAN)) {
      target.scan();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SCAN, REQUEST_SCAN);
    }
  }

  static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SCAN:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.scan();
      }
      break;
      default:
      break;
    }
  }
}

/*
 * Checks the camera permission before ReportsActivity's two scan methods run. Each WithCheck
 * method calls the target directly when CAMERA is already held, and otherwise requests it under
 * its own request code. onRequestPermissionsResult, forwarded from the activity, maps that code
 * back and calls the matching method only if verifyPermissions accepts the grant results. A denial
 * calls nothing.
 */
package com.pelrotix.sharebook.home;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ReportsActivityPermissionsDispatcher {

  /**
   * Separate codes 2 and 3 let a permission result be routed back to whichever scan method asked
   * for it.
   */
  private static final int REQUEST_TOZXING = 2;

  private static final int REQUEST_TOZXING2 = 3;

  private static final String[] PERMISSION_TOZXING = new String[] {"android.permission.CAMERA"};

  private static final String[] PERMISSION_TOZXING2 = new String[] {"android.permission.CAMERA"};

  private ReportsActivityPermissionsDispatcher() {
  }

  static void tozxingWithCheck(ReportsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TOZXING)) {
      target.tozxing();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_TOZXING, REQUEST_TOZXING);
    }
  }

  static void tozxing2WithCheck(ReportsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TOZXING2)) {
      target.tozxing2();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_TOZXING2, REQUEST_TOZXING2);
    }
  }

  static void onRequestPermissionsResult(ReportsActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_TOZXING:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.tozxing();
        }
        break;
      case REQUEST_TOZXING2:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.tozxing2();
        }
        break;
      default:
        break;
    }
  }
}

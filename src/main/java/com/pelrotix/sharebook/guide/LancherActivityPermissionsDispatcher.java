/*
 * Gates getLoc behind the coarse and fine location permissions. getLocWithCheck calls it directly
 * when both are held and otherwise requests them with code 0. onRequestPermissionsResult calls it
 * when that request returns fully granted.
 */
package com.pelrotix.sharebook.guide;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LancherActivityPermissionsDispatcher {

  private static final int REQUEST_GETLOC = 0;

  private static final String[] PERMISSION_GETLOC = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

  private LancherActivityPermissionsDispatcher() {
  }

  static void getLocWithCheck(LancherActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOC)) {
      target.getLoc();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETLOC, REQUEST_GETLOC);
    }
  }

  static void onRequestPermissionsResult(LancherActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETLOC:
        // A denial of either permission leaves getLoc uncalled, with no further action.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getLoc();
        }
        break;
      default:
        break;
    }
  }
}

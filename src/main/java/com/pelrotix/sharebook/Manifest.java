/*
 * Holds the custom permission name string used for push message delivery.
 */
package com.pelrotix.sharebook;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.pelrotix.sharebook.permission.JPUSH_MESSAGE";
  }
}

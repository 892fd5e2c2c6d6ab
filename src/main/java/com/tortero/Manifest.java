/*
 * Holds Android permission names as string constants, grouped in a nested permission class.
 */
package com.tortero;

public final class Manifest {
  public static final class permission {
    public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String WRITE_APN_SETTINGS="android.permission.WRITE_APN_SETTINGS";
  }
}

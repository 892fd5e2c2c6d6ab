package com.tortero;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

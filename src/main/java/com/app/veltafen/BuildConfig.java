package com.app.veltafen;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

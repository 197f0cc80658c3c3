package com.telveno.pdmm;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

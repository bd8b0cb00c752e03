package com.google.android.play.corecommon;

/** Auto-generated, retrieves Resources IDs*/
public final class R {

  private R() {}

  public static final class style {

    private style() {}

    public static final int Theme_PlayCore_Transparent = 2132018111;
  }
}

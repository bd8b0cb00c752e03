package com.altero.pugpigbolt;

/**
 * Ids of the bindable properties and layout variables the bindings use: {@code _all} stands for
 * every property, {@code theme} for the BoltTheme variable of the themed layouts.
 */
public class BR {
  /**
   * Ids are compared by value, so these numbers must stay distinct.
   */
  public static final int _all = 0;

  public static final int theme = 1;
}

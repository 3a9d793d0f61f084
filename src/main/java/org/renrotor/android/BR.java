package org.renrotor.android;

/**
 * Ids of the data binding variables; every bound screen binds its view model as 1.
 */
public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

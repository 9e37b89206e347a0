package de.teldaza.meinestadt;

/**
 * Ids of the bindable variables of the app's layouts, as the data-binding compiler numbers them.
 */
public class BR {
  public static final int _all = 0;

  public static final int settings = 1;
}

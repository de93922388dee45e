package dev.torderix.memo;

/**
 * Ids of the bindable variables of the app's data binding layouts. 0 stands for all of them.
 */
public class BR {
  public static final int _all = 0;

  public static final int vm = 1;
}

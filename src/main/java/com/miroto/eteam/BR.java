package com.miroto.eteam;

// What the data-binding compiler generates: the ids of the layouts' variables.
public class BR {
  /**
   * Id 0 reports a change of every bound property at once; vm is the layouts' only variable.
   */
  public static final int _all = 0;

  public static final int vm = 1;
}

/*
 * Injection contract that ActivityC implements to fill a MainActivity's fields.
 */
package com.oblenix.handset;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}

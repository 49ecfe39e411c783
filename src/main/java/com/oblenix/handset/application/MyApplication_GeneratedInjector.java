/*
 * Injection contract implemented by SingletonC to fill MyApplication's fields.
 */
package com.oblenix.handset.application;

public interface MyApplication_GeneratedInjector {
  void injectMyApplication(MyApplication myApplication);
}

/*
 * Empty class with no members; it holds no state or behavior.
 */
package com.oblenix.handset.application;

public final class MyApplication_ComponentTreeDeps {
}

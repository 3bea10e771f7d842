/*
 * Stand-in for Chromium's JNINamespace marker annotation.
 */
package org.chromium.base;

public @interface JNINamespace {
    String value();
}

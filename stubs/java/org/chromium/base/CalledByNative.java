/*
 * Stand-in for Chromium's CalledByNative marker annotation.
 */
package org.chromium.base;

public @interface CalledByNative {
}

/*
 * Single-method test that reports whether a given semantic Version satisfies it.
 */
package com.vallalia.wagon.wagoncore.semver.expr;

import com.github.zafarkhaja.semver.Version;

public interface Expression {
    boolean interpret(Version v);
}

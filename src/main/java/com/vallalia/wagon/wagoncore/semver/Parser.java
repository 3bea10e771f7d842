/*
 * Generic single-method contract that turns a string into a value of type T.
 */
package com.vallalia.wagon.wagoncore.semver;

public interface Parser<T> {
    T parse(String s);
}

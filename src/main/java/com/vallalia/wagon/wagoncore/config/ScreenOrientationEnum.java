/*
 * Three orientation choices: landscape, portrait or default.
 */
package com.vallalia.wagon.wagoncore.config;

public enum ScreenOrientationEnum {
    LANDSCAPE,
    PORTRAIT,
    DEFAULT
}

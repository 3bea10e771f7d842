/*
 * Two modes, debug and release, with no data attached.
 */
package com.vallalia.wagon.wagoncore.config;

/**
 * 模式的枚举
 */
public enum ModelEnum {
    DEBUG_MODEL, RELEASE_MODEL
}

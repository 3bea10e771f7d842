/*
 * Two values: the activity either has a title bar or does not.
 */
package com.vallalia.wagon.wagoncore.config;

/**
 * activity 标题栏枚举
 */
public enum TitleEnum {
    NO_TITLE, HAS_TITLE
}

/*
 * Keys inside the actionBar object of config.json. iniTitleInfo reads each one into the
 * TitleInfoBean field of the same name.
 */
package com.vallalia.wagon.wagoncore.config;

public enum TitleInfoEnum {
    TITLE("title"),
    COLOR("color"),
    BACKGROUND_COLOR("backgroundColor"),
    BACK_BUTTON_VISIBLE("backButtonVisible"),
    ENABLE("enable");

    private String name = null;

    TitleInfoEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

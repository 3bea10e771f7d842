/*
 * Key names of response JSON fields. Each constant returns its literal key through getName.
 */
package com.vallalia.wagon.wagoncore.bridge;

public enum ResponseEnum {
    RESULT("ret"),
    DATA("data"),
    CODE("code"),
    MESSAGE("message");

    private String name = null;

    ResponseEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

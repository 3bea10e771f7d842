/*
 * JSON key names used in bridge messages. getName gives the literal key, for example "data" for
 * CALLBACK_DATA.
 */
package com.vallalia.wagon.wagoncore.bridge;

public enum RequestEnum {
    CALLBACK_ID("callbackId"),
    RESPONSE_ID("responseId"),
    HANDLER_NAME("handlerName"),
    CALLBACK_DATA("data"),
    RESPONSE_DATA("responseData");

    private String name = "";
    RequestEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

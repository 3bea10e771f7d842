/*
 * Maps each WebView plugin parameter to the JSON key string that getName returns.
 */
package com.vallalia.wagon.wagoncore.plugin.WebView;

public enum WebViewPluginEnum {
    URl("url"),BAR_OPTIONS("barOptions"),TITLE("title"),COLOR("color"),BACKGROUND_COLOR("backgroundColor");
    private String name = null;

    WebViewPluginEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

/*
 * Immutable pair built once from the config; only the class name has a getter.
 */
package com.vallalia.wagon.wagoncore.config;

/**
 * config.json中plugins的一项：handlerName和插件类名
 */
public class PluginInfo {

    private String name;
    private String className;

    public PluginInfo(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}

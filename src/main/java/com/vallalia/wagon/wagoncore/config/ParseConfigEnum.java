/*
 * Keys read from config.json. getName returns the literal key, for example "start" for START_MODE
 * and "actionBar" for the title settings.
 */
package com.vallalia.wagon.wagoncore.config;

public enum ParseConfigEnum {
	START_MODE("start"),
	PLUGIN_TAG("plugins"),
	PLUGIN_NAME("name"),
	PLUGIN_CLASS_NAME("className"),
	PRODUCE_DOMAIN("prdDomain"),
	DEVICE("device"),//从config.json读取device
	ACTION_BAR("actionBar");


	private String name = null;

	ParseConfigEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

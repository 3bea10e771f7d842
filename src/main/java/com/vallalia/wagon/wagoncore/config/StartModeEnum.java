/*
 * Start modes with their config strings. ParseConfig maps "native" to NATIVE and every other value
 * to NET.
 */
package com.vallalia.wagon.wagoncore.config;

public enum StartModeEnum {
	NATIVE("native"),
	NET("net");

	private String name = null;

	StartModeEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

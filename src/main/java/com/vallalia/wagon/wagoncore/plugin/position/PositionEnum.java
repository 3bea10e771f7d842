/*
 * Fixed JSON key strings for position replies; getName gives the key, and Position uses several of
 * them to build timestamp and coords.
 */
package com.vallalia.wagon.wagoncore.plugin.position;

public enum PositionEnum {
	RET("ret"),
	LATITUDE("latitude"), //纬度
	LONGITUDE("longitude"),//经度
	ALTITUDE("altitude"),
	ACCURACY("accuracy"),//位置准确度
	ALTITUDEACCURACY("altitudeAccuracy"),
	HEADING("heading"),
	SPEED("speed"),
	TIMESTAPS("timestamp");
	
	private String name = null;
	private PositionEnum(String name){
		this.name = name;
	}
	public String getName() {
		return name;
	}
}

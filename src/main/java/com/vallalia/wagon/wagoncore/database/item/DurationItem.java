/*
 * Log item whose constructor sets the inherited type tag to "nativedur".
 */
package com.vallalia.wagon.wagoncore.database.item;

public class DurationItem extends BaseItem {

	public DurationItem() {
		super();
		this.type = "nativedur";
	}

}

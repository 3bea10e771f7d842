/*
 * Log item whose constructor sets the inherited type tag to "nativemem".
 */
package com.vallalia.wagon.wagoncore.database.item;

public class MemoryLowItem extends BaseItem {

	public MemoryLowItem() {
		super();
		this.type = "nativemem";
	}

}

/*
 * Log item whose constructor sets the inherited type tag to "nativefatal".
 */
package com.vallalia.wagon.wagoncore.database.item;

public class CrashItem extends BaseItem {

	public CrashItem() {
		super();
		this.type = "nativefatal";
	}

}

/*
 * Log item whose constructor sets the inherited type tag to "nativefake".
 */
package com.vallalia.wagon.wagoncore.database.item;

public class FPVFFailureItem extends BaseItem {

	public FPVFFailureItem() {
		super();
		this.type = "nativefake";
	}

}

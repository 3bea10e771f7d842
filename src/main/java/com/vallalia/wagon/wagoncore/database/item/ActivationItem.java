/*
 * Log item whose constructor sets the inherited type tag to "nativeactive".
 */
package com.vallalia.wagon.wagoncore.database.item;

public class ActivationItem extends BaseItem {

	public ActivationItem() {
		super();
		this.type = "nativeactive";
	}

}

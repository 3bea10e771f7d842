/*
 * Log item whose constructor sets the inherited type tag to "nativeerror".
 */
package com.vallalia.wagon.wagoncore.database.item;

public class ErrorItem extends BaseItem {

	public ErrorItem() {
		super();
		this.type = "nativeerror";
	}

}

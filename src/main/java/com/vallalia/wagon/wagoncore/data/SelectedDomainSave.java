/*
 * Singleton that remembers the selected environment by writing a DevServerBean's name and url as
 * two entries in the "selectedDomain" file through SharedPreferencesTool. Each entry is read back
 * separately. The tool gets its Context from WagonManager when the instance is first created.
 */
package com.vallalia.wagon.wagoncore.data;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.config.DevServerBean;
import com.vallalia.wagon.wagoncore.tool.SharedPreferencesTool;

/**
 * 存储选中的环境
 * 
 */
public class SelectedDomainSave {
	private static SelectedDomainSave selectedDomainSave = null;
	private SharedPreferencesTool sharedPreferencesTool = null;
	private String fileName = "selectedDomain";
	private String domainName = "domainName";
	private String urlName = "urlName";

	private SelectedDomainSave() {
		sharedPreferencesTool = new SharedPreferencesTool(WagonManager
				.getInstance().getContext(), fileName);
	}

	public static SelectedDomainSave getInstance() {
		if (selectedDomainSave == null) {
			selectedDomainSave = new SelectedDomainSave();
		}
		return selectedDomainSave;
	}

	public String getDomainValue() {
		return sharedPreferencesTool.getValue(domainName);
	}

	public String getUrlValue() {
		return sharedPreferencesTool.getValue(urlName);
	}

	/**
	 * Name and url are written by two separate calls, so a reader in between can see a new name
	 * with the previous url; a null bean throws before anything is written.
	 */
	public void saveSelectedDomain(DevServerBean devServerBean) {
		sharedPreferencesTool.setValue(domainName, devServerBean.name);
		sharedPreferencesTool.setValue(urlName, devServerBean.url);
	}
}

/*
 * Stand-in for the vendor's licence checker, which can't be had here.
 * It always refuses: no key, setting or date passes it.
 */
package com.icm.jdf.supporter;

import java.io.File;

public class LicenseCheck {

	private final String serverName;

	public LicenseCheck(String serverName, File file) {
		this.serverName = serverName;
	}

	public boolean checkLicense() {
		return false;
	}

	public String getErrorMsg() {
		return "ER0101#No valid license for server " + serverName;
	}
}

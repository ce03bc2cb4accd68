package com.obdelor.business.common.system;

/**
 * An installed application, as listed by AppManageUtils.
 */
public class SystemAppInfo {
	private String pkgName;

	public SystemAppInfo(String pkgName){
		this.pkgName = pkgName;
	}

	public String getPkgName(){
		return pkgName;
	}
}

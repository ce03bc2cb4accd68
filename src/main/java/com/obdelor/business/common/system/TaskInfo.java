package com.obdelor.business.common.system;

/**
 * A running process, named by its package.
 */
public class TaskInfo {
	private String packageName;

	public TaskInfo(String packageName){
		this.packageName = packageName;
	}

	public String getPackageName(){
		return packageName;
	}
}

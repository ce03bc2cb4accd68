package com.obdelor.business.common.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed applications by type: all, system or third party.
 */
public class AppManageUtils {
	public static final int FILTER_ALL_APP = 0;
	public static final int FILTER_SYSTEM_APP = 1;
	public static final int FILTER_THIRD_APP = 2;

	/**
	 * An app counts as a system app when its FLAG_SYSTEM is set. An unknown type lists nothing.
	 */
	public static List<SystemAppInfo> queryFilterAppInfo(Context context, int filter){
		PackageManager pm = context.getPackageManager();
		List<SystemAppInfo> list = new ArrayList<SystemAppInfo>();
		for(ApplicationInfo app : pm.getInstalledApplications(0)){
			boolean system = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if(filter == FILTER_ALL_APP
					|| (filter == FILTER_SYSTEM_APP && system)
					|| (filter == FILTER_THIRD_APP && !system)){
				list.add(new SystemAppInfo(app.packageName));
			}
		}
		return list;
	}
}

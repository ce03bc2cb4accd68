package com.obdelor.business.common.system;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Running processes and memory, from ActivityManager.
 */
public class TaskUtils {

	private static ActivityManager getActivityManager(Context context){
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	private static List<RunningAppProcessInfo> getProcesses(Context context){
		// ActivityManager gives null rather than an empty list when no process runs.
		List<RunningAppProcessInfo> list = getActivityManager(context).getRunningAppProcesses();
		return list == null ? new ArrayList<RunningAppProcessInfo>() : list;
	}

	public static int getRunningAppProcessInfoSize(Context context){
		return getProcesses(context).size();
	}

	/**
	 * One entry per running process, named by the first package it runs (its process name when
	 * it lists none).
	 */
	public static List<TaskInfo> getTaskInfos(Context context){
		List<TaskInfo> list = new ArrayList<TaskInfo>();
		for(RunningAppProcessInfo info : getProcesses(context)){
			String pkg = (info.pkgList != null && info.pkgList.length > 0) ? info.pkgList[0] : info.processName;
			list.add(new TaskInfo(pkg));
		}
		return list;
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context){
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		getActivityManager(context).getMemoryInfo(info);
		return info;
	}

	/** Available memory in bytes. */
	public static long getAvailMem(Context context){
		return getMemoryInfo(context).availMem;
	}

	/** Total memory in bytes. */
	public static long getTotleMem(Context context){
		return getMemoryInfo(context).totalMem;
	}
}

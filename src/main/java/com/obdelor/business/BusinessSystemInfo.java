/*
 * A set of static getters that read device, process, memory, storage and app information from the
 * system helper classes. No state is kept between calls. Each storage getter builds its own
 * Storage and reads a new disk snapshot, so values taken from separate calls can come from
 * different moments.
 */
package com.obdelor.business;

import android.content.Context;
import android.provider.Settings;

import com.obdelor.business.common.system.AppManageUtils;
import com.obdelor.business.common.system.CpuInfoUtil;
import com.obdelor.business.common.system.Storage;
import com.obdelor.business.common.system.StorageInfor;
import com.obdelor.business.common.system.SystemAppInfo;
import com.obdelor.business.common.system.TaskInfo;
import com.obdelor.business.common.system.TaskUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import letv.utils.businessmanager.manager.SystemManager;

public class BusinessSystemInfo {
	public static final String TAG = "BusinessSystemInfo";

	/**
	 * Returns the hardware version, the same value as getHwVersion; the context is not used.
	 */
	public static String getProductName(Context context){
		return SystemManager.getTvHwVersion();
	}

	public static String getSwVersion(){
		return SystemManager.getTvSwVersion();
	}

	public static String getEUIVersion(){
		return SystemManager.getTvReleaseVersion();
	}
	
	public static String getDeviceName(Context context){
		String name = null;
		try {
			name = Settings.System.getString(context.getContentResolver(), "net.hostname");
		} catch (Exception e) {
			// name stays null when the setting cannot be read
		}
		return name;
	}

	public static String getHwVersion(){
		return SystemManager.getTvHwVersion();
	}
	
	public static float getCPUUsage(){
		return CpuInfoUtil.getProcessCpuRate();
	}

	public static int getNumsOfProcesses(Context context){
		return TaskUtils.getRunningAppProcessInfoSize(context);
	}

	/**
	 * Keeps only the package name of each TaskInfo, in the order TaskUtils returns them.
	 */
	public static List<String> getCurProcessList(Context context){
		List<String> processList = new ArrayList<String>();
		List<TaskInfo> list = TaskUtils.getTaskInfos(context);
		Iterator<TaskInfo> it = list.iterator();
		while(it.hasNext()){
			TaskInfo info = it.next();
			processList.add(info.getPackageName());
		}
		return processList;
	}

	public static List<TaskInfo> getCurProcessInfoList(Context context){

		return TaskUtils.getTaskInfos(context);
	}
	
	/**
	 * Used share of memory as a fraction from 0 to 1: with 2000 total and 500 free, 1 - 500/2000 =
	 * 0.75. The division is done in float, so a total of 0 gives Infinity or NaN and does not
	 * throw.
	 */
	public static float getMemoryUsage(Context context){
		long sysTotalmem = getTotalMemory(context);
		long freeMem = TaskUtils.getAvailMem(context);
		return 1 - ((float) freeMem/sysTotalmem);
		
	}
	
	public static long getTotalMemory(Context context){
		return TaskUtils.getTotleMem(context);
	}

	public static long getAvailableCapatity(){
		return new Storage().getDiskStorage().mFreeStrorage;
	}
	
	/**
	 * The result is what getTotalFlash returns for the total storage, minus that total storage.
	 */
	public static long getSystemUsedCapatity(){
		StorageInfor infor = new Storage().getDiskStorage();
		return infor.getTotalFlash(infor.mTotalStorage) - infor.mTotalStorage;
	}
	public static long getUserUsedCapatity(){
		return new Storage().getDiskStorage().mUsedStorage;
	}
	public static long getTotalCapatity(){
		return new Storage().getDiskStorage().mTotalStorage;
	}
	/**
	 * appType is passed unchanged to AppManageUtils, which does the filtering; only package names
	 * are kept.
	 */
	public static List<String> getInstallAppList(Context context,int appType){
		List<String> installAppList = new ArrayList<String>();
		List<SystemAppInfo> list = AppManageUtils.queryFilterAppInfo(context,appType);
		Iterator<SystemAppInfo> it = list.iterator();
		while(it.hasNext()){
			SystemAppInfo info = it.next();
			installAppList.add(info.getPkgName());
		}
		return installAppList;
	}

	/**
	 * Runs the same query as getInstallAppList, so for the same appType it matches that list's
	 * size if nothing was installed or removed in between.
	 */
	public static int getInstallAppNums(Context context,int appType){
		return AppManageUtils.queryFilterAppInfo(context,appType).size();
	}
	/**
	 * Always returns an empty string.
	 */
	public static String getAppVersion(){
		return "";
	}
}

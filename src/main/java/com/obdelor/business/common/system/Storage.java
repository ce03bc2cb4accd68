/*
 * Fills a StorageInfor with the data partition's total, free and used bytes, each taken as a
 * StatFs block count times the block size.
 */
package com.obdelor.business.common.system;

import android.os.Environment;
import android.os.StatFs;

/**
 * Reads the data partition's figures through StatFs.
 */
public class Storage {

	public StorageInfor getDiskStorage(){
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		StorageInfor infor = new StorageInfor();
		infor.mTotalStorage = stat.getBlockCountLong() * stat.getBlockSizeLong();
		infor.mFreeStrorage = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		// Free counts only blocks available to apps, so any reserved blocks count as used.
		infor.mUsedStorage = infor.mTotalStorage - infor.mFreeStrorage;
		return infor;
	}
}

package com.obdelor.business.common.system;

/**
 * Figures of the data partition, in bytes.
 */
public class StorageInfor {
	public long mTotalStorage;
	public long mFreeStrorage;
	public long mUsedStorage;

	/**
	 * Size of the flash chip holding a partition of the given size: the smallest power of two not
	 * below it, as flash comes in such sizes. 0 for an empty partition.
	 */
	public long getTotalFlash(long total){
		if(total <= 1){
			return Math.max(total, 0);
		}
		return Long.highestOneBit(total - 1) << 1;
	}
}

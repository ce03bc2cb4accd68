package com.renlerix.narrator.data.datacleaner;

/**
 * 数据清理接口
 */
public interface IDataCleaner {
}

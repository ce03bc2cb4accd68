/*
 * Implemented by data sources so that clearAll removes all the data they hold.
 */
package com.renlerix.narrator.data;

/**
 * 数据源基础接口
 */
public interface IBaseDataSource {
    void clearAll();
}

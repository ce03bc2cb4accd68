package com.renlerix.narrator.biz.base;

/**
 * 所有MVP界面的基础接口
 */
public interface BaseView<T extends BasePresenter> {
}

package com.renlerix.narrator.biz.base;

/**
 * 所有MVP Presenter的基础接口
 */
public interface BasePresenter {
}

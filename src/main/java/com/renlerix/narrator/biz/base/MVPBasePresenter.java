/*
 * Holds the view weakly between attachView and detachView. getView is null before attach, after
 * detach, or once the view has been collected.
 */
package com.renlerix.narrator.biz.base;

import java.lang.ref.WeakReference;

/**
 * Presenter基类，弱引用持有界面，界面销毁后getView()返回null
 */
public abstract class MVPBasePresenter<V> {
    private WeakReference<V> mViewRef;

    public void attachView(V view) {
        mViewRef = new WeakReference<V>(view);
    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    protected V getView() {
        return mViewRef != null ? mViewRef.get() : null;
    }
}

/*
 * Gives each activity a presenter from createPresenter. The presenter is attached with the
 * activity as its view before the platform's onCreate runs, and detached after onDestroy.
 */
package com.renlerix.narrator.biz.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * MVP Activity基类：Presenter在onCreate中创建并绑定
 */
public abstract class MVPBaseActivity<V, T extends MVPBasePresenter<V>> extends AppCompatActivity {
    protected T mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must not be null. Because it exists before super.onCreate, code reached from there can
        // already use it.
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    protected abstract T createPresenter();
}

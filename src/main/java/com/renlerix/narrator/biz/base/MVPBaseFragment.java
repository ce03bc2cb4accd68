/*
 * Gives each fragment a presenter from createPresenter. The presenter is attached after the
 * platform's onCreate and detached once onDestroy has run.
 */
package com.renlerix.narrator.biz.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * MVP Fragment基类：Presenter在onCreate中创建并绑定，onCreateView里即可使用
 */
public abstract class MVPBaseFragment<V, T extends MVPBasePresenter<V>> extends Fragment {
    protected T mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every onCreate, so a recreated fragment gets a fresh presenter bound to the
        // new instance.
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    protected abstract T createPresenter();
}

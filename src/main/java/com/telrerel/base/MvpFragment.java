/*
 * Base fragment that creates its presenter in onCreate and detaches it in onDestroy when one
 * exists.
 */
package com.telrerel.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 子类重写 onCreateView 时不调用 super，所以 presenter 在 onCreate 里创建；createPresenter 可以返回 null。
 */
public abstract class MvpFragment<P extends BasePresenter> extends BaseFragment {
    protected P mvpPresenter;
    protected Activity mActivity;

    protected abstract P createPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Holds the host activity from attach onward, so it is set before onCreate runs.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpPresenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
    }
}

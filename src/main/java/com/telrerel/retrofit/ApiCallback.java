/*
 * Abstract observer that maps RxJava's three events onto three callbacks that subclasses
 * implement.
 */
package com.telrerel.retrofit;

import io.reactivex.observers.DisposableObserver;

/**
 * 请求结果回调：成功走 onSuccess，失败走 onFailure；两种情况最后都走 onFinish。
 */
public abstract class ApiCallback<M> extends DisposableObserver<M> {

    public abstract void onSuccess(M model);

    public abstract void onFailure(String msg);

    public abstract void onFinish();

    @Override
    public void onNext(M model) {
        // Called once per item, so a stream that emits several items calls onSuccess several times
        // before onFinish.
        onSuccess(model);
    }

    @Override
    public void onError(Throwable e) {
        // getMessage can be null, so onFailure may receive null.
        onFailure(e.getMessage());
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}

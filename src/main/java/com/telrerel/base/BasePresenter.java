/*
 * Base for presenters: it holds the attached view and a Retrofit ApiStores, runs requests through
 * addSubscription, and detachView cancels all of them.
 */
package com.telrerel.base;

import com.telrerel.retrofit.ApiClient;
import com.telrerel.retrofit.ApiStores;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class BasePresenter<V> {
    protected V mvpView;
    /**
     * Created once per presenter, at construction.
     */
    protected ApiStores apiStores = ApiClient.retrofit().create(ApiStores.class);
    private CompositeDisposable mCompositeDisposable;

    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    /**
     * 解绑界面并取消还在进行的请求，之后不再回调界面。
     */
    public void detachView() {
        this.mvpView = null;
        if (mCompositeDisposable != null) {
            // A disposed CompositeDisposable disposes anything added to it later, so requests
            // started after detach are cancelled at once.
            mCompositeDisposable.dispose();
        }
    }

    /**
     * 请求在 io 线程执行，回调在主线程。
     */
    protected void addSubscription(Observable observable, DisposableObserver observer) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        // Added before subscribing, so a detach in the middle of a request cancels this observer.
        mCompositeDisposable.add(observer);
        observable.unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}

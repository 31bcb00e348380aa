/*
 * Presenter that attaches its view when constructed and adds no behaviour of its own.
 */
package com.telrerel.mvp.statistics;

import com.telrerel.base.BasePresenter;

public class StatisticsPresenter extends BasePresenter<StatisticsView> {
    public StatisticsPresenter(StatisticsView view) {
        attachView(view);
    }
}

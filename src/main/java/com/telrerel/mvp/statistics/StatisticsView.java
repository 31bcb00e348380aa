/*
 * Empty view contract that declares no methods beyond BaseView.
 */
package com.telrerel.mvp.statistics;

import com.telrerel.base.BaseView;

public interface StatisticsView  extends BaseView {

}

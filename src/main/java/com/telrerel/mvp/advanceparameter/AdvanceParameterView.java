/*
 * Declares the one callback the presenter makes once all three register groups have been stored.
 */
package com.telrerel.mvp.advanceparameter;

import com.telrerel.base.BaseView;

/**
 * MVP view 类
 */

public interface AdvanceParameterView extends BaseView {

    void getDataSuccess();

}

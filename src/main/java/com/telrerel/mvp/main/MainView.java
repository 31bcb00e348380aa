package com.telrerel.mvp.main;

import com.telrerel.base.BaseView;
import com.telrerel.model.EmailResult;

import java.util.HashMap;

/**
 * Result callbacks for MainPresenter; the two getDataSuccess overloads are told apart by the reply
 * type, an email result or an order-status map.
 */
public interface MainView extends BaseView {
    void getDataSuccess(EmailResult model);

    void getDataSuccess(HashMap model);

    void getDataFail(String msg);
}

/*
 * Only attaches the given general-parameter view on construction and adds no other behaviour.
 */
package com.telrerel.mvp.generalparameter;

import com.telrerel.base.BasePresenter;

public class GeneralParameterPresenter extends BasePresenter<GeneralParameterView> {



    public GeneralParameterPresenter(GeneralParameterView view) {
        attachView(view);
    }



}

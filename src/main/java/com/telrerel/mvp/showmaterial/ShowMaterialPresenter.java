/*
 * Presenter that attaches its view when constructed and adds no behaviour of its own.
 */
package com.telrerel.mvp.showmaterial;

import com.telrerel.base.BasePresenter;

public class ShowMaterialPresenter extends BasePresenter<ShowMaterialView> {
    public ShowMaterialPresenter(ShowMaterialView view) {
        attachView(view);
    }
}

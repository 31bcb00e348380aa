/*
 * Presenter that attaches its view when constructed and adds no behaviour of its own.
 */
package com.telrerel.mvp.languageset;

import com.telrerel.base.BasePresenter;

public class LanguageSetPresenter extends BasePresenter<LanguageSetView> {

    public LanguageSetPresenter(LanguageSetView view) {
        attachView(view);
    }
}

/*
 * Empty view contract that declares no methods beyond BaseView.
 */
package com.telrerel.mvp.languageset;

import com.telrerel.base.BaseView;

public interface LanguageSetView extends BaseView {

}

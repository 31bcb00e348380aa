/*
 * Declares nothing beyond its base view type and serves as the general-parameter presenter's view.
 */
package com.telrerel.mvp.generalparameter;

import com.telrerel.base.BaseView;

public interface GeneralParameterView extends BaseView {

}

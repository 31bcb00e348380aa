/*
 * Empty view contract that declares no methods beyond BaseView.
 */
package com.telrerel.mvp.other;

import com.telrerel.base.BaseView;

public interface OtherView extends BaseView {

}

/*
 * Empty view contract that declares no methods beyond BaseView.
 */
package com.telrerel.mvp.showmaterial;

import com.telrerel.base.BaseView;

public interface ShowMaterialView  extends BaseView {
}

/*
 * View callbacks; getDataSuccess fires once both register blocks have arrived.
 */
package com.telrerel.mvp.homeactivity;

import com.telrerel.base.BaseView;

public interface HomePageAView extends BaseView {

    void updateTime(CharSequence format);

    void  getDataSuccess();
}

/*
 * Receives the home presenter's results for device init, update checks and the clean-or-expired
 * decision.
 */
package com.telrerel.mvp.home;

import com.telrerel.base.BaseView;
import com.telrerel.model.domain.ApkInfoBean;

public interface HomeView extends BaseView {

    void initSuccess(String data);

    void updataSuccess(ApkInfoBean data);

    void updataFailure(String msg);

    void haveExpired();

    void startClean();
}

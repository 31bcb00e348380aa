/*
 * View callbacks for the clean report: start cleaning, or report expiry.
 */
package com.telrerel.mvp.homepage;

import com.telrerel.base.BaseView;

public interface HomePageView extends BaseView {

    void startClean();

    void haveExpired();

}

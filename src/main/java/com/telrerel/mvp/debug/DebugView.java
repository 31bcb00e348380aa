/*
 * Receives the debug presenter's completion signal and its X and Y bit lists.
 */
package com.telrerel.mvp.debug;

import com.telrerel.base.BaseView;

import java.util.ArrayList;

public interface DebugView extends BaseView {

    void getDataSuccess();
    void setXStatu(ArrayList<String> listX);
    void setYStatu(ArrayList<String> listY);
}

/*
 * Callback the alarm record presenter uses to hand its loaded list of alarm records to the screen.
 */
package com.telrerel.mvp.alarmrecord;

import com.telrerel.base.BaseView;
import com.telrerel.model.domain.WarringBean;

import java.util.List;

public interface AlarmRecordView extends BaseView {

    void showData(List<WarringBean> warringBeanList);

}

/*
 * Loads all stored alarm records from the application's database session and hands them to the
 * attached view, in the reverse of the order loadAll returns them.
 */
package com.telrerel.mvp.alarmrecord;

import com.telrerel.base.BaseApplication;
import com.telrerel.base.BasePresenter;
import com.telrerel.db.WarringBeanDao;
import com.telrerel.model.domain.WarringBean;

import java.util.Collections;
import java.util.List;

public class AlarmRecordPresenter extends BasePresenter<AlarmRecordView> {

    public AlarmRecordPresenter(AlarmRecordView view) {
        attachView(view);

    }

    /**
     * 获取警报数据
     */
    public void getAlarmData(){
        WarringBeanDao warringBeanDao = BaseApplication.getInstances().getDaoSession().getWarringBeanDao();
        List<WarringBean> warringBeans = warringBeanDao.loadAll();
        // The list is reversed in place on the list loadAll returned, so no second list is built.
        Collections.reverse(warringBeans);
        mvpView.showData(warringBeans);
    }

}

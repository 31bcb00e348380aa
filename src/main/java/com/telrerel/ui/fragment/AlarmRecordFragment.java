/*
 * Lists alarm records in a vertical list with dividers: each onStart asks the presenter for the
 * alarm data, and showData binds whatever list comes back.
 */
package com.telrerel.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrerel.R;
import com.telrerel.adapter.RvAlarmAdapter;
import com.telrerel.base.BaseApplication;
import com.telrerel.base.MvpFragment;
import com.telrerel.model.domain.WarringBean;
import com.telrerel.mvp.alarmrecord.AlarmRecordPresenter;
import com.telrerel.mvp.alarmrecord.AlarmRecordView;
import com.telrerel.utils.CustomDecoration;

import java.util.List;

public class AlarmRecordFragment extends MvpFragment<AlarmRecordPresenter> implements AlarmRecordView {

    private RecyclerView mRvAlarm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_record, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRvAlarm = view.findViewById(R.id.rv_alarm);
        LinearLayoutManager layoutManager = new LinearLayoutManager(BaseApplication.getContext());
        mRvAlarm.setLayoutManager(layoutManager);
        // CustomDecoration draws the dividers between the vertical rows.
        mRvAlarm.addItemDecoration(new CustomDecoration(BaseApplication.getContext(), LinearLayoutManager.VERTICAL,2));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the page fetches the records again.
        mvpPresenter.getAlarmData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected AlarmRecordPresenter createPresenter() {
        return new AlarmRecordPresenter(this);
    }

    /**
     * Neither loading callback does anything, so no indicator shows while the records load.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showData(List<WarringBean> data) {
        // Each call builds a new adapter around the given list and replaces the old one instead of
        // updating it.
        RvAlarmAdapter rvAlarmAdapter = new RvAlarmAdapter(data);
        mRvAlarm.setAdapter(rvAlarmAdapter);
    }
}

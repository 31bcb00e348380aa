/*
 * Statistics screen that fills a spinner with the R.array.letter strings, each drawn with the
 * spinner_text item layout. No selection listener is attached and createPresenter returns null, so
 * nothing in this class reacts to a choice.
 */
package com.telrerel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.telrerel.R;
import com.telrerel.base.MvpFragment;
import com.telrerel.mvp.statistics.StatisticsPresenter;
import com.telrerel.mvp.statistics.StatisticsView;

/**
 * 统计数据
 */
public class StatisticsFragment extends MvpFragment<StatisticsPresenter> implements StatisticsView {

    private Spinner spStatisticalType;
    private ArrayAdapter<String> stringArrayAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_statistics, container, false);
        initView(inflate);
        return inflate;
    }

    /**
     * 初始化view
     *
     * @param inflate
     */
    private void initView(View inflate) {
        // 1.准备数据源，集合
        String[] strs = getResources().getStringArray(R.array.letter);
        spStatisticalType = inflate.findViewById(R.id.sp_statistical_type);
        // 3.数据适配器
        stringArrayAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_text, strs);

        // 5.把适配器加入spinner中
        spStatisticalType.setAdapter(stringArrayAdapter);
    }

    @Override
    protected StatisticsPresenter createPresenter() {
        return null;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}

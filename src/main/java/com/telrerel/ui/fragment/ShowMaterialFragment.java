/*
 * Shows a static material layout: onCreateView only inflates fragment_show_material, and the
 * loading hooks do nothing.
 */
package com.telrerel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrerel.R;
import com.telrerel.base.MvpFragment;
import com.telrerel.mvp.showmaterial.ShowMaterialPresenter;
import com.telrerel.mvp.showmaterial.ShowMaterialView;

public class ShowMaterialFragment extends MvpFragment<ShowMaterialPresenter> implements ShowMaterialView {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_material,container,false);
    }

    @Override
    protected ShowMaterialPresenter createPresenter() {
        // Returns null, so this screen runs without a presenter.
        return null;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}

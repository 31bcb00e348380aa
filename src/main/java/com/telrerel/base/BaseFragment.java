package com.telrerel.base;

import android.support.v4.app.Fragment;

/**
 * 后台各页面的基类。
 */
public class BaseFragment extends Fragment {
}

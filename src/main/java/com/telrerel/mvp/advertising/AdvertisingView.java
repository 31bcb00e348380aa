/*
 * Declares the callbacks the advertising presenter drives: two file playlists, a time text and a
 * parameter-read completion signal.
 */
package com.telrerel.mvp.advertising;

import com.telrerel.base.BaseView;

import java.io.File;
import java.util.ArrayList;

public interface AdvertisingView extends BaseView {
    void playRight(ArrayList<File> playFileList);

    void playLeft(ArrayList<File> playFileList);

    void updateTime(CharSequence format);

    void getDataSuccess();
}

/*
 * Lets the user pick Chinese or English with a radio group and applies the choice only when the
 * reset button is pressed. The pick is held in languageValue as "ch" or "en". The button stores it
 * under "language_type" with SharedPreferencesUtils and passes it to LanguageUtils.set. On view
 * creation, the stored value (default "ch") re-checks the matching button.
 */
package com.telrerel.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telrerel.R;
import com.telrerel.base.MvpFragment;
import com.telrerel.mvp.languageset.LanguageSetPresenter;
import com.telrerel.mvp.languageset.LanguageSetView;
import com.telrerel.utils.LanguageUtils;
import com.telrerel.utils.SharedPreferencesUtils;
import com.telrerel.utils.ToastUtil;
import com.telrerel.utils.UiUtil;

public class LanguageSetFragment extends MvpFragment<LanguageSetPresenter> implements LanguageSetView, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = "LanguageSetFragment";

    private RadioButton rbChinese;
    private RadioButton rbEnglish;
    private Button btnReset;
    private RadioGroup rgLanguage1;

    /**
     * Filled only by onCheckedChanged. If no check change happens, the button saves it unchanged.
     */
    private volatile String languageValue = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_language, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        rgLanguage1 = inflate.findViewById(R.id.rg_language1);
        btnReset = inflate.findViewById(R.id.btn_reset);
        rbChinese = inflate.findViewById(R.id.rb_chinese);
        rbEnglish = inflate.findViewById(R.id.rb_english);

        // Listeners are set before selectLanguage, so checking the restored button fires
        // onCheckedChanged and fills languageValue whenever the group's check changes.
        rgLanguage1.setOnCheckedChangeListener(this);
        btnReset.setOnClickListener(this);

        selectLanguage();
    }

    private void selectLanguage() {
        String language = (String) SharedPreferencesUtils.getParam("language_type", "ch");

        // A stored value other than "ch" or "en" checks no button.
        switch (language) {
            case "ch":
                rbChinese.setChecked(true);
                break;

            case "en":
                rbEnglish.setChecked(true);
                break;
        }
    }

    @Override
    protected LanguageSetPresenter createPresenter() {
        return new LanguageSetPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_chinese: {
                Log.d(TAG, "onCheckedChanged: 中文");
                languageValue = "ch";
                break;
            }
            case R.id.rb_english: {
                Log.d(TAG, "onCheckedChanged: 英文");
                languageValue = "en";
                break;
            }
            // RadioGroup reports -1 when its check is cleared. That id and any other unknown id
            // fall back to "ch".
            default: {
                languageValue = "ch";
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset: {
                // The choice is saved before it is applied, so it is what selectLanguage restores
                // next time.
                SharedPreferencesUtils.setParam("language_type", languageValue);
                LanguageUtils.set(languageValue);

                ToastUtil.showToast(UiUtil.getStringRes(R.string.modified_success));
                break;
            }
        }
    }
}

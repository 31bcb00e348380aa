/*
 * Maps the id of a selected navigation button to one of ten fragment instances that are created
 * once, when the class is first loaded. Repeated calls with the same id hand back the same object,
 * so switching pages reuses fragments instead of building new ones. An id with no matching case
 * yields null, which callers must check before use.
 */
package com.telrerel.utils;

import com.telrerel.R;
import com.telrerel.base.BaseFragment;
import com.telrerel.ui.fragment.AdvanceParameterFragment;
import com.telrerel.ui.fragment.AlarmRecordFragment;
import com.telrerel.ui.fragment.DebugFragment;
import com.telrerel.ui.fragment.GeneralParameterFragment;
import com.telrerel.ui.fragment.HomepageFragment;
import com.telrerel.ui.fragment.LanguageSetFragment;
import com.telrerel.ui.fragment.OtherFragment;
import com.telrerel.ui.fragment.PasswordResetFragment;
import com.telrerel.ui.fragment.ShowMaterialFragment;
import com.telrerel.ui.fragment.StatisticsFragment;

public class HomePagerSimpleFactory {
    /**
     * Static fields live for the whole process and are shared by every caller of getFragment, so
     * each page exists exactly once.
     */
    private static HomepageFragment sHomepageFragment = new HomepageFragment();
    private static StatisticsFragment sStatisticsFragment = new StatisticsFragment();
    private static DebugFragment sDebugFragment = new DebugFragment();
    private static GeneralParameterFragment sGeneralParameterFragment = new GeneralParameterFragment();
    private static AdvanceParameterFragment sAdvanceParameterFragment = new AdvanceParameterFragment();
    private static AlarmRecordFragment sAlarmRecordFragment = new AlarmRecordFragment();
    private static LanguageSetFragment sLanguageSetFragment = new LanguageSetFragment();
    private static PasswordResetFragment sPasswordResetFragment = new PasswordResetFragment();
    private static OtherFragment sOtherFragment = new OtherFragment();
    private static ShowMaterialFragment mShowMaterialFragment = new ShowMaterialFragment();
    /**
     * For example, getFragment(R.id.parameter2) returns the single AdvanceParameterFragment; an id
     * outside the ten cases reaches default and returns null.
     */
    public static BaseFragment getFragment(int rbId) {
        switch (rbId) {
            case R.id.home:
                return sHomepageFragment;

            case R.id.data:
                return sStatisticsFragment;

            case R.id.debug:
                return sDebugFragment;

            case R.id.parameter1:
                return sGeneralParameterFragment;

            case R.id.parameter2:
                return sAdvanceParameterFragment;

            case R.id.warring:
                return sAlarmRecordFragment;

            case R.id.other:
                return sOtherFragment;

            case R.id.language:
                return sLanguageSetFragment;

            case R.id.password:
                return sPasswordResetFragment;
            case R.id.material:
                return mShowMaterialFragment;
            default:
                return null;
        }
    }
}

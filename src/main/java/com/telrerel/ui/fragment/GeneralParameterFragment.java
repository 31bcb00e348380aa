/*
 * Shows one on/off parameter as a checkbox, keeps it in step with the device over a serial link,
 * and sends a set or reset when the user toggles it. Each onStart shows the loading dialog and
 * restarts every read on ThreadPoolGeneralParameter. Serial replies arrive through EventBus on the
 * main thread in event(). An M17 response is decoded into bits that check or uncheck the box, and
 * the M17 read is then stopped, while an ack stops any pending set or reset. The progress dialog
 * is shared state: each request shows it, and acks and responses other than M600 hide it.
 */
package com.telrerel.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dalberio.serialport.SerialPortDevice;
import com.dalberio.serialport.SerialPortManager;
import com.dalberio.serialport.frame.ResponseFrame;
import com.dalberio.serialport.message.Message;
import com.dalberio.serialport.util.AsciiUtils;
import com.telrerel.R;
import com.telrerel.adapter.GeneralParameterAdapter;
import com.telrerel.base.BaseApplication;
import com.telrerel.base.MvpFragment;
import com.telrerel.model.Global;
import com.telrerel.mvp.generalparameter.GeneralParameterPresenter;
import com.telrerel.mvp.generalparameter.GeneralParameterView;
import com.telrerel.thread.generalparameter.ThreadPoolGeneralParameter;
import com.telrerel.utils.HexadecimalUtil;
import com.telrerel.utils.PreventSpeedClickUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralParameterFragment extends MvpFragment<GeneralParameterPresenter> implements GeneralParameterView {


    private static final String TAG = "GeneralParameterFragmen";
    private RecyclerView mRvCrrency;
    private GeneralParameterAdapter mGeneralParameterAdapter;
    /**
     * Labels and addresses are parallel arrays. The adapter receives paraName, and a click at
     * position n writes to paraAddress[n], so both must keep the same length and order.
     */
    private final int[] paraName = {
            R.string.all_clean,
    };

    private final String[] paraAddress = {
            "M17"
    };

    /**
     * Holds the dialog made by the most recent showProgressDialog call, and is null until the
     * first one.
     */
    public ProgressDialog progressDialog;
    /**
     * Runs the read, set and reset jobs against the device. They are stopped by acks, by a decoded
     * M17 response and by stopAll in onDestroyView.
     */
    private ThreadPoolGeneralParameter mPoolGeneralParameter = new ThreadPoolGeneralParameter();
    private PreventSpeedClickUtil mPreventSpeedClickUtil;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_general_parameter, container, false);
        // initView must run before initEvent, because initEvent attaches the click listener to the
        // adapter that initView creates.
        initView(inflate);
        initEvent();
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run again without onDestroyView in between, and EventBus throws if the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The dialog stays up until an ack or a response other than M600 calls hideLoading.
        showLoading();
        // Stopping before starting means a repeated onStart does not leave earlier jobs running
        // next to the new reads.
        mPoolGeneralParameter.stopAll();
        mPoolGeneralParameter.startALLRead();

    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps replies from reaching this fragment once its views and dialog
        // are gone.
        EventBus.getDefault().unregister(this);
        mPoolGeneralParameter.stopAll();
        // The page outlives its activity, so a dialog still shown goes with the view.
        dismissProgressDialog();
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
    }

    private void initEvent() {
        mGeneralParameterAdapter.setItemListener(new GeneralParameterAdapter.ItemParaClickListener() {
            @Override
            public void onItemListener(View v, int position, String state) {
                // When isFastClick returns false the click is dropped, so no job starts and no
                // dialog is shown.
                if (!PreventSpeedClickUtil.isFastClick()) {
                    return;
                }
                // position must be below paraAddress.length or this throws
                // ArrayIndexOutOfBoundsException. With one entry, only position 0 works.
                String address = paraAddress[position];
                CheckBox cb = (CheckBox) v;

                // The checkbox state has already toggled when this runs. A box that is now
                // unchecked sends a reset and a checked one sends a set. Any running set and reset
                // are stopped first.
                mPoolGeneralParameter.stopSet();
                if (!cb.isChecked()) {
                    mPoolGeneralParameter.stopRst();
                    mPoolGeneralParameter.startRst(address);
                } else {
                    mPoolGeneralParameter.stopRst();
                    mPoolGeneralParameter.startSet(address);
                }

                // The dialog remains until the ack for this write arrives.
                showLoading();
            }
        });
    }

    private void initView(View inflate) {
        mRvCrrency = inflate.findViewById(R.id.rv_currency);
        mGeneralParameterAdapter = new GeneralParameterAdapter(paraName);

        //加载GridRV，横向
        GridLayoutManager gridLayoutManager = new GridLayoutManager(BaseApplication.getContext(),
                9, GridLayoutManager.HORIZONTAL, false);
        mRvCrrency.setAdapter(mGeneralParameterAdapter);
        mRvCrrency.setLayoutManager(gridLayoutManager);

        mPreventSpeedClickUtil = new PreventSpeedClickUtil();
    }

    @Override
    protected GeneralParameterPresenter createPresenter() {
        return new GeneralParameterPresenter(this);
    }


    /**
     * Runs on the main thread, so it can touch the views and the dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(Message messageEvent) {

        switch (messageEvent.getType()) {
            case response:
                ResponseFrame responseFrame = (ResponseFrame) messageEvent.getContent();
                String name = messageEvent.getName();

                // M600 replies return before hideLoading, so they leave the loading dialog as it
                // was.
                if ("M600".equals(name)) {
                    return;
                }

                byte[] data = responseFrame.getData();
                // The raw frame bytes become a hex string, then a bit string, which
                // flipString(..., 8) rearranges before single bits are read.
                String result = AsciiUtils.asciiByteArray2HexStr(data);

                if (name.equals("M17")) {
                    String bits = HexadecimalUtil.hexStringToBinary(result);
                    String text = HexadecimalUtil.flipString(bits,8);
                    // The flipped text is split into single characters, one per bit from M16.
                    // Element 1 (M17) is taken as the state.
                    List<String> strings = Arrays.asList(text.split(""));
                    ArrayList<String> arrayList = new ArrayList<>(strings);

                    // get(1) needs at least two elements in the split list. A shorter text throws
                    // IndexOutOfBoundsException.
                    String state = arrayList.get(1);
                    Log.d(TAG, "M17event: " + arrayList);
                    // A "0" read unchecks the box, any other value checks it.
                    setStatus(0, state);

                    // After one decoded reply the M17 read is stopped, and it starts again with
                    // the next onStart.
                    mPoolGeneralParameter.stopReadM17();
                }

                hideLoading();
                break;

            case ack:
                // There is no name check here, so any ack stops both the set and the reset job.
                mPoolGeneralParameter.stopRst();
                mPoolGeneralParameter.stopSet();
                hideLoading();
                break;

            case disconnected:
                // A disconnect reopens the port on Global.dev with the rate string "9600" straight
                // away.
                SerialPortDevice dev = new SerialPortDevice(Global.dev, "9600");
                SerialPortManager.getInstance().open(dev);
                break;
        }
    }


    //根据读取到的状态更新对应项的复选框
    private void setStatus(int position, String status) {
        // getChildAt counts only attached child views, so position is an index among views on
        // screen, not an adapter position. When no child is attached there, the update is skipped
        // and the box keeps its old state.
        View childAt = mRvCrrency.getChildAt(position);
        if (childAt == null || mRvCrrency.getChildViewHolder(childAt) == null) {
            return;
        }

        GeneralParameterAdapter.ViewHolder viewHolder = (GeneralParameterAdapter.ViewHolder) mRvCrrency.getChildViewHolder(childAt);

        // setChecked runs only when the box's state differs from the read value.
        if (!"0".equals(status)) {
            if (!viewHolder.cbManual.isChecked()) {
                viewHolder.cbManual.setChecked(true);
            }
        } else {
            if (viewHolder.cbManual.isChecked()) {
                viewHolder.cbManual.setChecked(false);
            }
        }

    }


    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }


    public ProgressDialog showProgressDialog() {
        // Each call builds a new dialog and overwrites progressDialog, so one still shown is
        // closed first. Dismissing closes only the most recently created one.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgressDialog() {
        // The isShowing check skips a dialog that is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

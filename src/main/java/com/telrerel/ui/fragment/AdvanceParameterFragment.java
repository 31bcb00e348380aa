/*
 * Shows a serial-port device's advanced parameters in a horizontal grid and writes edited values
 * back to it. onStart registers for EventBus, shows the loading dialog and restarts the pool's D79
 * read and its full read. Each response with a valid checksum becomes a hex string, is split by
 * HexadecimalUtil.flipString and goes with the pool to the presenter's setAdvanced. getDataSuccess
 * copies the pool's values into the adapter and closes the dialog. An item's listener starts a
 * write of its value, and the ack stops that write and passes the adapter's beans to the
 * presenter.
 */
package com.telrerel.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dalberio.serialport.SerialPortDevice;
import com.dalberio.serialport.SerialPortManager;
import com.dalberio.serialport.frame.ResponseFrame;
import com.dalberio.serialport.message.Message;
import com.dalberio.serialport.util.AsciiUtils;
import com.dalberio.serialport.util.ByteUtils;
import com.dalberio.serialport.util.HexUtils;
import com.telrerel.R;
import com.telrerel.adapter.AdvanceParameterAdapter;
import com.telrerel.base.BaseApplication;
import com.telrerel.base.MvpFragment;
import com.telrerel.model.Global;
import com.telrerel.mvp.advanceparameter.AdvanceParameterPresenter;
import com.telrerel.mvp.advanceparameter.AdvanceParameterView;
import com.telrerel.thread.advanceparameter.ThreadPoolAdvanceParameter;
import com.telrerel.utils.HexadecimalUtil;
import com.telrerel.utils.PreventSpeedClickUtil;
import com.telrerel.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvanceParameterFragment extends MvpFragment<AdvanceParameterPresenter> implements AdvanceParameterView {

    /**
     * Created once per fragment instance, so the same pool is stopped and restarted on each
     * onStart and stopped in onDestroyView.
     */
    private ThreadPoolAdvanceParameter mPoolAdvanceParameter = new ThreadPoolAdvanceParameter();
    private RecyclerView mRvCrrency;
    private AdvanceParameterAdapter mAdvanceParameterAdapter;
    private static final String TAG = "AdvanceParameterFragmen";
    private PreventSpeedClickUtil mPreventSpeedClickUtil;

    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_general_parameter, container, false);
        initView(inflate);
        initEvent();
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // The check stops a second onStart from registering again, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showLoading();
        // Both reads are stopped before they are started, so tasks from an earlier start do not
        // run beside the new ones; the D79 read starts before the full read.
        mPoolAdvanceParameter.stopAll();
        mPoolAdvanceParameter.stopReadD79();
        mPoolAdvanceParameter.startReadD79();
        mPoolAdvanceParameter.startALLRead();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        mPoolAdvanceParameter.stopAll();
        mPoolAdvanceParameter.stopReadD79();
        // The page outlives its activity, so a dialog still shown goes with the view.
        dismissProgressDialog();

        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
    }

    private void initEvent() {
        mAdvanceParameterAdapter.setItemListener(new AdvanceParameterAdapter.ItemParaClickListener() {
            @Override
            public void onItemListener(View view, int position, String para, String paraAddress) {
                // The click goes on only when PreventSpeedClickUtil.isFastClick() returns true;
                // otherwise it is dropped before any dialog or write.
                if (!PreventSpeedClickUtil.isFastClick()) {
                    return;
                }

                // A pending write is stopped first, so only this item's value goes out.
                mPoolAdvanceParameter.stopWrite();
                showLoading();
                // The item is looked up by its adapter position, which differs from its child
                // index once the grid has scrolled.
                View v = mRvCrrency.getLayoutManager().findViewByPosition(position);

                if (mRvCrrency.getChildViewHolder(v) != null) {
                    // Item 16 is padded to four hex digits, with length taken before the loop: a
                    // two-digit result such as 1A gets 4 - 2 = 2 zeros and becomes 001A; four
                    // digits pass unchanged, and a longer result makes the loop run zero times.
                    if (position == 16) {
                        // The adapter passes only values that parse as an int.
                        String s = ByteUtils.decimal2fitHex(Integer.valueOf(para).intValue());
                        int length = s.length();
                        if(s.length()%4!=0){
                            for (int i = 0; i < 4-length; i++) {
                                s="0"+s;
                            }
                        }
                        mPoolAdvanceParameter.startWrite(paraAddress, HexUtils.hexStr2BinStr(s));
                    } else {
                        // Other items send the hex as decimal2fitHex returns it, without padding.
                        String s = ByteUtils.decimal2fitHex(Integer.valueOf(para).intValue());
                        mPoolAdvanceParameter.startWrite(paraAddress, HexUtils.hexStr2BinStr(s));
                    }
                }
            }

        });

        // Touching the grid hides the soft keyboard; returning false leaves the touch unconsumed,
        // so scrolling and item input still receive it.
        mRvCrrency.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d(TAG, "onClick: ");
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });
    }

    private void initView(View inflate) {
        mRvCrrency = inflate.findViewById(R.id.rv_currency);
        mAdvanceParameterAdapter = new AdvanceParameterAdapter();
        // Horizontal with span count 9, so items fill 9 rows per column and the grid scrolls
        // sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(BaseApplication.getContext(), 9, GridLayoutManager.HORIZONTAL, false);
        mRvCrrency.setAdapter(mAdvanceParameterAdapter);
        mRvCrrency.setLayoutManager(layoutManager);
        mPreventSpeedClickUtil = new PreventSpeedClickUtil();
    }

    @Override
    protected AdvanceParameterPresenter createPresenter() {
        return new AdvanceParameterPresenter(this);
    }

    @Override
    public void showLoading() {
        showProgressDialog();

    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();

    }

    /**
     * progressDialog
     */
    public ProgressDialog showProgressDialog() {
        // A dialog still shown is closed first, as the field keeps only the latest and
        // dismissProgressDialog closes only that one.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * ThreadMode.MAIN delivers each message on the main thread, so the adapter and dialog can be
     * touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(Message messageEvent) {
        switch (messageEvent.getType()) {
            case response:
                ResponseFrame responseFrame = (ResponseFrame) messageEvent.getContent();
                String name = messageEvent.getName();
                // M600 responses are ignored on this page, and frames that fail the checksum are
                // dropped without notice.
                if ("M600".equals(name)) return;
                if (responseFrame.isValidSum()) {
                    Log.d(TAG, "event: " + name);
                    String data = AsciiUtils.asciiByteArray2HexStr(responseFrame.getData());
                    ArrayList<String> strings = HexadecimalUtil.flipString(data);
                    mvpPresenter.setAdvanced(name, strings, mPoolAdvanceParameter);
                }
                break;
            case disconnected:
                // A disconnect reopens Global.dev through a new SerialPortDevice set to "9600".
                SerialPortDevice portDevice = new SerialPortDevice(Global.dev, "9600");
                SerialPortManager.getInstance().open(portDevice);
                break;
            case ack:
                Log.d(TAG, "event: 写入成功");
                ToastUtil.showToast("更新成功");
                Log.d(TAG, "event: 写入成功");
                // The ack ends the write started by the item listener, then gives the presenter
                // the adapter's current beans.
                mPoolAdvanceParameter.stopWrite();
                mvpPresenter.updateAdvanced(mAdvanceParameterAdapter.getParameterBeans());
                break;
        }
    }

    @Override
    public void getDataSuccess() {
        // All items are redrawn from the pool's values, and the beans go to the presenter before
        // the dialog is closed.
        mAdvanceParameterAdapter.setValues(mPoolAdvanceParameter.getValues());
        mAdvanceParameterAdapter.notifyDataSetChanged();
        mvpPresenter.updateAdvanced(mAdvanceParameterAdapter.getParameterBeans());
        hideLoading();
    }
}

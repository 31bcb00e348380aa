/*
 * Debug page for a serial-port device, with a 14-row horizontal grid of checkboxes and two lists
 * of X and Y lamps. onStart registers for EventBus, shows the loading dialog and restarts the
 * pool's full read. Each response with a valid checksum goes as a hex string, with the message,
 * frame and pool, to the presenter's setData. The view callbacks then redraw the page:
 * getDataSuccess sets the checkboxes from the pool's values, and setXStatu and setYStatu light the
 * lamps. Tapping a checkbox starts a reset or a set of its address, and the ack stops both and
 * closes the dialog.
 */
package com.telrerel.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.telrerel.adapter.DebugParameterAdapter;
import com.telrerel.adapter.DebugParameterXAdapter;
import com.telrerel.adapter.DebugParameterYAdapter;
import com.telrerel.base.BaseApplication;
import com.telrerel.base.MvpFragment;
import com.telrerel.model.Global;
import com.telrerel.mvp.debug.DebugPresenter;
import com.telrerel.mvp.debug.DebugView;
import com.telrerel.thread.debugparameter.ThreadPoolDebugParameter;
import com.telrerel.utils.CustomDecoration;
import com.telrerel.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DebugFragment extends MvpFragment<DebugPresenter> implements DebugView {
    private static final String TAG = "DebugFragment";

    /**
     * One pool per fragment instance, stopped before each full read starts and again in
     * onDestroyView.
     */
    private ThreadPoolDebugParameter mPoolDebugParameter = new ThreadPoolDebugParameter();
    private RecyclerView mRvDebugList;
    private RecyclerView mRvDebugListX;
    private RecyclerView mRvDebugListY;

    private DebugParameterAdapter mDebugParameterAdapter;
    private DebugParameterXAdapter mDebugParameterXAdapter;
    private DebugParameterYAdapter mDebugParameterYAdapter;
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug, container, false);
        initView(view);
        initEvent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showLoading();
        // Stopping first keeps a repeated onStart from running a second set of read tasks.
        mPoolDebugParameter.stopAll();
        mPoolDebugParameter.startALLRead();
    }

    @Override
    public void onDestroyView() {
        if (mPoolDebugParameter!=null) {
            mPoolDebugParameter.stopAll();
        }
        Log.d(TAG, "onDestroyView: ");
        EventBus.getDefault().unregister(this);
        // The page outlives its activity, so a dialog still shown goes with the view.
        dismissProgressDialog();
        super.onDestroyView();
    }

    private void initEvent() {
        mDebugParameterAdapter.setItemListener(new DebugParameterAdapter.ItemParaClickListener() {
            @Override
            public void onItemListener(View view, int position, String paraAddress) {
                showLoading();
                // The listener's view is the checkbox itself: if it is not checked when the
                // listener runs, the address is reset, otherwise it is set. Each start follows a
                // stop of the same task, so only the latest request runs.
                CheckBox checkBox = (CheckBox) view;
                if (!checkBox.isChecked()) {
                    mPoolDebugParameter.stopRst();
                    mPoolDebugParameter.startRst(paraAddress);
                } else {
                    mPoolDebugParameter.stopSet();
                    mPoolDebugParameter.startSet(paraAddress);
                }

            }

        });
    }

    private void initView(View view) {
        mRvDebugList = view.findViewById(R.id.rv_degbuglist);
        // Keeps up to 29 scrolled-off grid items cached, so they return without being bound again;
        // the X and Y lists below keep 27 and 24.
        mRvDebugList.setItemViewCacheSize(29);
        mDebugParameterAdapter = new DebugParameterAdapter();
        // Horizontal with span count 14, so items fill 14 rows per column.
        GridLayoutManager layoutManager = new GridLayoutManager(BaseApplication.getContext(), 14, GridLayoutManager.HORIZONTAL, false);
        mRvDebugList.setAdapter(mDebugParameterAdapter);
        mRvDebugList.setLayoutManager(layoutManager);

        mRvDebugListX = view.findViewById(R.id.rv_x);
        mRvDebugListY = view.findViewById(R.id.rv_y);
        LinearLayoutManager layoutManagerx = new LinearLayoutManager(BaseApplication.getContext());
        LinearLayoutManager layoutManagery = new LinearLayoutManager(BaseApplication.getContext());
        mRvDebugListX.setLayoutManager(layoutManagerx);
        mRvDebugListX.addItemDecoration(new CustomDecoration(BaseApplication.getContext(), LinearLayoutManager.VERTICAL, 2));
        mRvDebugListY.setLayoutManager(layoutManagery);
        mRvDebugListY.addItemDecoration(new CustomDecoration(BaseApplication.getContext(), LinearLayoutManager.VERTICAL, 2));
        mDebugParameterXAdapter = new DebugParameterXAdapter();
        mDebugParameterYAdapter = new DebugParameterYAdapter();
        mRvDebugListX.setItemViewCacheSize(27);
        mRvDebugListY.setItemViewCacheSize(24);

        mRvDebugListX.setAdapter(mDebugParameterXAdapter);
        mRvDebugListY.setAdapter(mDebugParameterYAdapter);
    }

    /**
     * Delivered on the main thread, so the presenter's callbacks can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(Message messageEvent) {
        switch (messageEvent.getType()) {
            case response:
                ResponseFrame responseFrame = (ResponseFrame) messageEvent.getContent();
                String name = messageEvent.getName();
                // M600 responses are skipped and frames that fail the checksum are dropped. Unlike
                // the advanced page, the hex string goes to the presenter unsplit, along with the
                // message and the frame.
                if ("M600".equals(name)) return;
                if (responseFrame.isValidSum()) {
                    String data = AsciiUtils.asciiByteArray2HexStr(responseFrame.getData());
                    mvpPresenter.setData(messageEvent, responseFrame, data, mPoolDebugParameter);
                }
                break;
            case disconnected:
                // A disconnect reopens Global.dev through a new SerialPortDevice set to "9600".
                SerialPortDevice portDevice = new SerialPortDevice(Global.dev, "9600");
                SerialPortManager.getInstance().open(portDevice);
                break;
            case ack:
                // The ack ends any pending reset and set tasks and closes the dialog shown on the
                // checkbox tap.
                mPoolDebugParameter.stopRst();
                mPoolDebugParameter.stopSet();
                Log.d(TAG, "event: 写入成功");
                hideLoading();
                break;
        }
    }

    @Override
    protected DebugPresenter createPresenter() {
        return new DebugPresenter(this);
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
        // A dialog still shown is closed first, as the ack closes only the latest one.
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

    @Override
    public void getDataSuccess() {
        // Reads the values held in the pool; only checkboxes that are laid out are redrawn.
        ArrayList<String> values = mPoolDebugParameter.getValues();
        showCheckBoxes(values);
    }

    @Override
    public void setXStatu(ArrayList<String> data) {
        // Lamp i takes data.get(i); showXLamp applies the offset of one position.
        for (int i = 0; i < data.size(); i++) {
            showXLamp(data, i, i, mRvDebugListX);
        }
    }

    @Override
    public void setYStatu(ArrayList<String> data) {
        Log.d(TAG, "setYStatu: " + data);
        for (int i = 0; i < data.size(); i++) {
            showYLamp(data, i, i, mRvDebugListY);
        }
    }

    /**
     * Looks up adapter position p + 1, so list entry 0 lands on position 1 and position 0 is never
     * set; with p = 2, the view at position 3 changes. A value of "1" gives the orange circle and
     * any other value the plain one. A position that is not laid out is logged and keeps its old
     * lamp until the next status.
     */
    private void showXLamp(List<String> lis, int index, int p, RecyclerView recyclerView) {
        View childView = recyclerView.getLayoutManager().findViewByPosition(p + 1);
        if (null == childView) {
            Log.d("空1", "getXYValue: p=" + p + "  index=" + index);
        } else {
            DebugParameterXAdapter.ViewHolder viewHolder = (DebugParameterXAdapter.ViewHolder) recyclerView.getChildViewHolder(childView);
            if (lis.get(index).equals("1")) {
                viewHolder.ivState.setImageDrawable(UiUtil.getDrawableRes(R.drawable.shape_circle_oragnge));
            } else {
                viewHolder.ivState.setImageDrawable(UiUtil.getDrawableRes(R.drawable.shape_circle));
            }
        }
    }

    /**
     * Same rule as showXLamp for the Y list: position p + 1, orange for "1", plain otherwise, and
     * a missing view is only logged.
     */
    private void showYLamp(List<String> lis, int index, int p, RecyclerView recyclerView) {
        View childView = recyclerView.getLayoutManager().findViewByPosition(p + 1);
        if (null == childView) {
            Log.d("空1", "getXYValue: p=" + p + "  index=" + index);
        } else {
            DebugParameterYAdapter.ViewHolder viewHolder = (DebugParameterYAdapter.ViewHolder) recyclerView.getChildViewHolder(childView);
            if (lis.get(index).equals("1")) {
                viewHolder.ivState.setImageDrawable(UiUtil.getDrawableRes(R.drawable.shape_circle_oragnge));
            } else {
                viewHolder.ivState.setImageDrawable(UiUtil.getDrawableRes(R.drawable.shape_circle));
            }
        }
    }

    /**
     * Sets the grid checkboxes from the pool's values. Each box is looked up by its adapter
     * position; a box not laid out (scrolled off) is skipped.
     */
    private void showCheckBoxes(ArrayList<String> value) {
        for (int i = 0; i < value.size(); i++) {
            // Grid position i takes value.get(i) with no offset, unlike the lamp lists.
            View v = mRvDebugList.getLayoutManager().findViewByPosition(i);
            if (v != null && mRvDebugList.getChildViewHolder(v) != null) {
                DebugParameterAdapter.ViewHolder viewHolder = (DebugParameterAdapter.ViewHolder) mRvDebugList.getChildViewHolder(v);
                if (i == 1 || i == 0) {
                    // Items 0 and 1 show value.get(i) too: any value other than "0" checks the box.
                    viewHolder.cbManual.setChecked(!"0".equals(value.get(i)));
                } else {
                    // The other items call setChecked only when the state differs: any value but
                    // "0" checks the box, and "0" clears it.
                    if (!value.get(i).equals("0")) {
                        if (!viewHolder.cbManual.isChecked()) {
                            viewHolder.cbManual.setChecked(true);
                        }

                    } else {
                        if (viewHolder.cbManual.isChecked()) {
                            viewHolder.cbManual.setChecked(false);
                        }
                    }
                }
            }

        }
    }


}

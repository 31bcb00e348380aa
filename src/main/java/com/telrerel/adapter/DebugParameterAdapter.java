/*
 * Shows 29 check-box rows, each a labelled switch whose label in paraName and address in
 * paraAddress share an index. A click first passes a rate check; one that passes is reported to
 * the listener with its row and address, while a refused one has its toggle undone. The watcher
 * class writes text into a map and is not attached anywhere in this adapter.
 */
package com.telrerel.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.telrerel.R;
import com.telrerel.utils.PreventSpeedClickUtil;
import com.telrerel.utils.ToastUtil;
import com.wuxiaolong.androidutils.library.LogUtil;

import java.util.HashMap;

public class DebugParameterAdapter extends RecyclerView.Adapter<DebugParameterAdapter.ViewHolder>{
    private static final String TAG = "DebugParameterAdapter";

    /**
     * Both this array and paraAddress hold 29 entries; a change to one needs the same change, in
     * the same place, to the other.
     */
    private int [] paraName = {R.string.debug_1, R.string.debug_2, R.string.debug_3, R.string.debug_4, R.string.debug_5, R.string.debug_6, R.string.debug_7,
    R.string.hole_lamp1, R.string.hole_lamp2, R.string.hole_lamp3, R.string.hole_lamp4, R.string.hole_lamp5, R.string.hole_lamp6,
    R.string.x_add, R.string.x_subtract, R.string.y_add, R.string.y_subtract, R.string.z_top, R.string.z_bottom,
    R.string.e_add, R.string.e_subtract, R.string.a_top, R.string.a_bottom,
    R.string.x_back_zero, R.string.y_back_zero, R.string.z_back_zero, R.string.e_back_zero, R.string.a_back_zero,
    R.string.jerk};

    private ItemParaClickListener listener;

    private final String[] paraAddress = {"M1411", "M1412", "M313", "M315", "M316","M317", "M318", "M320", "M321", "M322","M323", "M324", "M325", "M1002", "M1003","M1102", "M1103",
            "M1203", "M1202", "M1302", "M1303","M1403", "M1402",
            "M1010","M1110","M1210","M1310","M1410","M10",
    };

    /**
     * 设置item点击接口
     */
    public void setItemListener(DebugParameterAdapter.ItemParaClickListener listener){
        this.listener = listener;
    }

    @Override
    public DebugParameterAdapter.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_debugparameter, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final DebugParameterAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.cbManual.setText(paraName[position]);

        viewHolder.cbManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view ) {

                // A CheckBox flips its checked state before onClick runs, so when the rate check
                // refuses the click the state is flipped back by hand and the listener is not
                // called.
                if(!PreventSpeedClickUtil.isFastClick()){
                    ToastUtil.showToast("点击过快！！！");
                    CheckBox cb = (CheckBox) view;  //the clicked view
                    cb.setChecked(!cb.isChecked()); //recover state
                    return;
                }

                Log.d(TAG, "onClick: " + position );
                // No checked state is passed; a receiver reads it from the view, which is this
                // CheckBox. setItemListener must run before the first click.
                listener.onItemListener(view, position ,paraAddress[position]);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is taken from paraName, so paraAddress must be at least as long.
        return paraName.length;
    }

    /* 新建点击接口 */
    public interface ItemParaClickListener {
        void onItemListener(View view, int position,String paraAddress);
    }

    /**
     * Each row holds only the CheckBox, which is both label and toggle.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public CheckBox cbManual;

        public ViewHolder(View itemView) {
            super(itemView);
            cbManual = itemView.findViewById(R.id.cb_manual);
        }
    }

    /**
     * Stores each edit in the map under the holder's adapter position at edit time, not the
     * position it was bound to.
     */
    public class MyTextChangedListener implements TextWatcher {
        public String TAG = "测试";
        public HashMap<Integer, String> contents;
        public DebugParameterAdapter.ViewHolder holder;

        public MyTextChangedListener(DebugParameterAdapter.ViewHolder holder, HashMap<Integer, String> contents) {
            this.holder = holder;
            this.contents = contents;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (holder != null && contents != null) {
                // This is -1 (RecyclerView.NO_POSITION) while the holder is unbound, and the text
                // then goes under that key.
                int adapterPosition = holder.getAdapterPosition();
                LogUtil.d(TAG, "adapterPosition===================" + adapterPosition);
                contents.put(adapterPosition, editable.toString());
            }
        }
    }
}

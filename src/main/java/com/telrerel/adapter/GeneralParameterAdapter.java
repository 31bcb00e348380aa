/*
 * Shows one checkbox per entry of paraName and reports each click to the listener given to
 * setItemListener; the adapter itself stores no checked state.
 */
package com.telrerel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.telrerel.R;

/**
 * 通用参数：每项一个复选框，点击后把复选框本身、位置和勾选状态（"1"/"0"）交给监听器。
 * 防连点由调用方判断。
 */
public class GeneralParameterAdapter extends RecyclerView.Adapter<GeneralParameterAdapter.ViewHolder> {

    /**
     * These are string resource ids: setText(int) looks each one up, so a value that is not a
     * string resource throws when its row is bound.
     */
    private final int[] paraName;
    private ItemParaClickListener listener;

    public GeneralParameterAdapter(int[] paraName) {
        this.paraName = paraName;
    }

    /**
     * 设置item点击接口
     */
    public void setItemListener(ItemParaClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_debugparameter, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.cbManual.setText(paraName[position]);
        // Each bind sets a new listener that replaces the old one, so a recycled holder reports
        // the position it was last bound to.
        viewHolder.cbManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still applies; with
                // none set, a click only toggles the box.
                if (listener != null) {
                    // A CheckBox toggles before its click listener runs, so the state sent is the
                    // new one: ticking an empty box sends "1".
                    listener.onItemListener(view, position, ((CheckBox) view).isChecked() ? "1" : "0");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paraName.length;
    }

    /* 新建点击接口 */
    public interface ItemParaClickListener {
        void onItemListener(View v, int position, String state);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox cbManual;

        public ViewHolder(View itemView) {
            super(itemView);
            cbManual = itemView.findViewById(R.id.cb_manual);
        }
    }
}

/*
 * Shows a fixed list of 17 editable numeric parameters, each row pairing a label from paraName
 * with an address at the same index of paraAddress. Edits flow through a per-row text watcher into
 * the contents map, and the row's update button checks that entry before handing the value and
 * address to the listener. setValues fills the fields and the bean list, so it runs before rows
 * are bound if they are to show values, and setItemListener runs before any button is pressed.
 */
package com.telrerel.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.model.domain.ParameterBean;
import com.telrerel.utils.ToastUtil;
import com.wuxiaolong.androidutils.library.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AdvanceParameterAdapter extends RecyclerView.Adapter<AdvanceParameterAdapter.ViewHolder>{
    private static final String TAG = "AdvanceParameterAdapter";
    /**
     * Row labels; index i here and in paraAddress describe the same parameter, so both arrays must
     * keep 17 entries in the same order.
     */
    public static final int[] paraName = {R.string.advance_parameter_1, R.string.advance_parameter_2, R.string.advance_parameter_3,
    R.string.advance_parameter_4, R.string.advance_parameter_5, R.string.advance_parameter_6, R.string.advance_parameter_7, R.string.advance_parameter_8, R.string.advance_parameter_9,
    R.string.advance_parameter_10, R.string.advance_parameter_11, R.string.advance_parameter_12, R.string.advance_parameter_13, R.string.advance_parameter_14, R.string.advance_parameter_15,
    R.string.advance_parameter_16,R.string.pointmove_speed};

    private ArrayList<ParameterBean> parameterBeans = new ArrayList<>();
    private ItemParaClickListener listener;

    private final String[] paraAddress = {"D420","D421", "D422", "D423", "D424", "D425", "D418", "D419","D426","D427", "D428", "D429", "D430", "D431", "D432", "D433",
            "D79"};

    /**
     * Maps adapter position to the latest text of that row's field, as written by bind and by the
     * watcher.
     */
    public HashMap <Integer,String> contents = new HashMap<>();

    /**
     * Starts as 17 null entries, which bind passes to setText, leaving the fields empty until
     * setValues runs.
     */
    private String[] values = new String [paraAddress.length];

    public ArrayList<ParameterBean> getParameterBeans() {
        return parameterBeans;
    }

    public void setParameterBeans(ArrayList<ParameterBean> parameterBeans) {
        this.parameterBeans = parameterBeans;
    }

    /**
     * 设置item点击接口
     */
    public void setItemListener(ItemParaClickListener listener){
        this.listener = listener;
    }

    /**
     * Pairs value i with address i, so values must have no more entries than paraAddress. The list
     * is cleared in place, so a list given to setParameterBeans is emptied and refilled as well.
     */
    public void setValues(String[] values){
        this.values = values;

        parameterBeans.clear();

        for (int i = 0; i <values.length ; i++) {
            parameterBeans.add(new ParameterBean(paraAddress[i],values[i]));
        }
    }

    @Override
    public AdvanceParameterAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_advanceparameter, viewGroup, false);
        return new ViewHolder (inflate);
    }

    @Override
    public void onBindViewHolder(final AdvanceParameterAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.tvName.setText(paraName[position]);

        // The watcher is attached before setText below, so the value set there also lands in
        // contents under the adapter position. The one added at an earlier bind of this view is
        // removed first, so each view keeps one watcher.
        viewHolder.etPara.removeTextChangedListener((TextWatcher) viewHolder.etPara.getTag());
        TextWatcher watcher = new MyTextChangedListener(viewHolder, contents);
        viewHolder.etPara.setTag(watcher);
        viewHolder.etPara.addTextChangedListener(watcher);
        // Seeds the entry with the text the recycled view still holds; when a value is set below,
        // the watcher overwrites it.
        contents.put(position, viewHolder.etPara.getText().toString().trim());

        viewHolder.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyed by the position captured at bind, which the put above made sure exists.
                final String editText = contents.get(position);

                // An exactly empty string is rejected here. Text stored by the watcher is not
                // trimmed, so spaces alone pass this check but not the int check below.
                if (editText.equals("")) {
                    ToastUtil.showToast("不能输入空值哦！！！");
                    return;
                } else {
                    // A value that is not an int, e.g. "-" or too many digits, is refused before
                    // it is written or kept, as the listener writes it as an int.
                    try {
                        Integer.valueOf(editText);
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast("修改失败");
                        return;
                    }
                    // setItemListener must have been called before this click.
                    listener.onItemListener(v, position, editText ,  paraAddress[position]);

                    // The size check skips the update while setValues has not filled the list,
                    // since set needs an existing index.
                    if(parameterBeans.size() != 0){
                        parameterBeans.set(position, new ParameterBean(paraAddress[position], editText));

                    }
                }
            }
        });

        if(values != null && values.length > 0){
            viewHolder.etPara.setText(values[position]);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from paraName, not from values or parameterBeans.
        return paraName.length;
    }

    /* 新建点击接口 */
    public interface ItemParaClickListener {
        void onItemListener(View view, int position, String editText, String paraAddress);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvName;
        public EditText etPara;
        public Button btnUpdate;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_para_name);
            etPara = itemView.findViewById(R.id.et_para);
            btnUpdate = itemView.findViewById(R.id.btn_update_para);
        }
    }

    /**
     * Copies every edit of one row into the shared map, keyed by the holder's position at the time
     * of the edit rather than at bind.
     */
    public class MyTextChangedListener implements TextWatcher {
        public String TAG = "测试";
        public HashMap<Integer, String> contents;
        public ViewHolder holder;

        public MyTextChangedListener(ViewHolder holder, HashMap<Integer, String> contents) {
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
                // This is -1 (RecyclerView.NO_POSITION) while the holder is not bound, and the
                // text is then stored under that key.
                int adapterPosition = holder.getAdapterPosition();
                LogUtil.d(TAG, "adapterPosition===================" + adapterPosition);
                contents.put(adapterPosition, editable.toString());
            }
        }
    }

}

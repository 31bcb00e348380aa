/*
 * Shows alarm records from the caller's list, formatting each record's millisecond time with one
 * pattern held per adapter. The list is kept by reference, so changes the caller makes appear
 * after a notify call.
 */
package com.telrerel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.model.domain.WarringBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 报警记录列表：时间、报警内容、备注
 */
public class RvAlarmAdapter extends RecyclerView.Adapter<RvAlarmAdapter.ViewHolder> {

    private final List<WarringBean> data;
    /**
     * One formatter per adapter, used only while binding rows, in the device's default locale and
     * time zone.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public RvAlarmAdapter(List<WarringBean> data) {
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_record, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position must be below data.size(), which is what getItemCount returns.
        WarringBean bean = data.get(position);
        // getTime is in milliseconds, the unit Date expects.
        holder.tvAlarmTime.setText(format.format(new Date(bean.getTime())));
        // A null error text or remark shows as empty text.
        holder.tvAlarmContent.setText(bean.getThingError());
        holder.tvAlarmRemark.setText(bean.getRemark());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAlarmTime;
        TextView tvAlarmContent;
        TextView tvAlarmRemark;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAlarmTime = itemView.findViewById(R.id.tv_alarm_time);
            tvAlarmContent = itemView.findViewById(R.id.tv_alarm_content);
            tvAlarmRemark = itemView.findViewById(R.id.tv_alarm_remark);
        }
    }
}

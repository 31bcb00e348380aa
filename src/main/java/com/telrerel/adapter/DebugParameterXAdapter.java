/*
 * Binds a list of PLC point names: a header row carrying the prefix alone with its state icon
 * hidden, then count rows named by the prefix plus an octal index. Subclasses choose prefix and
 * count through the package-private constructor, and callers set ivState themselves.
 */
package com.telrerel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrerel.R;

/**
 * PLC 输入点状态列表。第 0 行是标题 "X"，第 p+1 行是输入点 p（PLC 八进制编号 X0…X30）。
 * 指示灯由 DebugFragment 直接设置 ivState。
 */
public class DebugParameterXAdapter extends RecyclerView.Adapter<DebugParameterXAdapter.ViewHolder> {

    private final String prefix;
    private final int count;

    public DebugParameterXAdapter() {
        // 25 inputs run from octal 0 to 30, since decimal 24 is octal 30.
        this("X", 25);
    }

    DebugParameterXAdapter(String prefix, int count) {
        this.prefix = prefix;
        this.count = count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_debug_io, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            holder.tvIoName.setText(prefix);
            // INVISIBLE rather than GONE keeps the icon's space, so the header lines up with the
            // rows below it.
            holder.ivState.setVisibility(View.INVISIBLE);
        } else {
            // Position 9 shows index 8, which is octal 10, so that row reads X10.
            holder.tvIoName.setText(prefix + Integer.toOctalString(position - 1));
            holder.ivState.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so the default X list has 26 rows.
        return count + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivState;
        TextView tvIoName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvIoName = itemView.findViewById(R.id.tv_io_name);
            ivState = itemView.findViewById(R.id.iv_state);
        }
    }
}

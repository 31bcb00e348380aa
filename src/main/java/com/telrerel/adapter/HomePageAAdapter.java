/*
 * Creates one row per HoleInformation in the list it is given, all from the same layout; binding
 * sets nothing, so each row shows the layout as inflated.
 */
package com.telrerel.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerel.R;
import com.telrerel.model.HoleInformation;

import java.util.List;

public class HomePageAAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "HomePageAAdapter";

    /**
     * Held by reference, so changes to the caller's list show up in the row count once the adapter
     * is notified.
     */
    private final List<HoleInformation> holeInformations;

    public HomePageAAdapter( List<HoleInformation> holeInformations) {
        this.holeInformations = holeInformations;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not read; every holder is a TitleViewHolder.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nobody_homepage, parent, false);
        return new TitleViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Logs the size on each call, which RecyclerView makes often during layout.
        Log.d(TAG, "getItemCount: " + holeInformations.size());
        return holeInformations.size();
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView getTv_toiletdiagram() {
            return tv_toiletdiagram;
        }

        private TextView tv_toiletdiagram;

        public TitleViewHolder( View itemView) {
            super(itemView);
            tv_toiletdiagram = itemView.findViewById(R.id.tv_toiletdiagram2);
        }
    }
}

/*
 * Feeds a RecyclerView from a list of ReportsANI records, one row_ani_left row per record, and
 * shows only the date part of each record's created value. The adapter stores the caller's list
 * itself rather than a copy. Adding or removing records in that list shows up after the caller
 * notifies the adapter, and getItemCount reads the list's current size.
 */
package com.obbevik.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.model.ReportsANI;

import java.util.ArrayList;

public class ANIListingAdapterLeft extends RecyclerView.Adapter<ANIListingAdapterLeft.MyViewHolder> {
    private ArrayList<ReportsANI> reportsANIArrayList;
    LayoutInflater mInflater;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_date;

        public MyViewHolder(View view) {
            super(view);
            tv_date = view.findViewById(R.id.tv_date);
        }
    }


    /**
     * The context is used only to look up the inflater service. Rows are inflated from the
     * parent's context in onCreateViewHolder.
     */
    public ANIListingAdapterLeft(Context context, ArrayList<ReportsANI> reportsANIArrayList) {
        this.context = context;
        this.reportsANIArrayList = reportsANIArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_ani_left, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ReportsANI reportsANI = reportsANIArrayList.get(position);

        // Keeps the text before the first space. A value such as "A B" shows as "A", and a value
        // with no space shows whole. The "" + prefix passes a String to setText.
        holder.tv_date.setText("" + reportsANI.getCreated().split(" ")[0]);

    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so an empty list shows no rows.
        return reportsANIArrayList.size();
    }
}

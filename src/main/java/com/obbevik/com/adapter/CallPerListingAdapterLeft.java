/*
 * Feeds a RecyclerView from a list of ReportsLeadCall records, one row_call_per_left row per
 * record, showing each record's call result. The adapter stores the caller's list itself, so
 * changes to that list show after the caller notifies the adapter. Each holder caches its single
 * TextView once, and each bind only sets its text.
 */
package com.obbevik.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.model.ReportsLeadCall;

import java.util.ArrayList;

public class CallPerListingAdapterLeft extends RecyclerView.Adapter<CallPerListingAdapterLeft.MyViewHolder> {
    private ArrayList<ReportsLeadCall> reportsLeadCallArrayList;
    LayoutInflater mInflater;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_call_result;

        public MyViewHolder(View view) {
            super(view);
            tv_call_result = view.findViewById(R.id.tv_call_result);
        }
    }


    /**
     * Only the list reference and the context are stored. Rows are inflated from the parent's
     * context in onCreateViewHolder.
     */
    public CallPerListingAdapterLeft(Context context, ArrayList<ReportsLeadCall> reportsLeadCallArrayList) {
        this.context = context;
        this.reportsLeadCallArrayList = reportsLeadCallArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_call_per_left, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ReportsLeadCall reportsLeadCall = reportsLeadCallArrayList.get(position);

        // The "" + prefix gives setText a String whatever getCallResult returns. By Java's
        // concatenation rules, a null result shows as the text "null".
        holder.tv_call_result.setText("" + reportsLeadCall.getCallResult());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so an empty list shows no rows.
        return reportsLeadCallArrayList.size();
    }
}

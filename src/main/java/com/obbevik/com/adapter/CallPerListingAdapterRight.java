/*
 * Fills a RecyclerView with one row per ReportsLeadCall, showing the entry's call count and that
 * count as a percentage of a total handed in at construction. The total is not computed from the
 * list; CallsPerAdapter passes the campaign's call count sum for it. Each bind reads the item at
 * the position and formats its share with two decimals.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CallPerListingAdapterRight extends RecyclerView.Adapter<CallPerListingAdapterRight.MyViewHolder> {

    private Context context;
    private ArrayList<ReportsLeadCall> reportsLeadCallArrayList;
    LayoutInflater mInflater;
    DecimalFormat df;
    /**
     * Divisor for every row's percentage, fixed for the adapter's lifetime; a zero sum makes the
     * double division give Infinity or NaN instead of throwing.
     */
    double callCount_sum;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_call_count, tv_percentage;

        public MyViewHolder(View view) {
            super(view);

            tv_call_count = (TextView) view.findViewById(R.id.tv_call_count);
            tv_percentage = (TextView) view.findViewById(R.id.tv_percentage);

        }

    }


    public CallPerListingAdapterRight(Context context, ArrayList<ReportsLeadCall> reportsLeadCallArrayList, double callCount_sum) {
        this.context = context;
        this.reportsLeadCallArrayList = reportsLeadCallArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Prints at least one integer digit and exactly two decimals, so 0.5 shows as "0.50".
        df = new DecimalFormat("####0.00");
        this.callCount_sum = callCount_sum;
    }

    @Override
    public CallPerListingAdapterRight.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_call_per_right, parent, false);

        return new CallPerListingAdapterRight.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CallPerListingAdapterRight.MyViewHolder holder, int position) {
        final ReportsLeadCall reportsLeadCall = reportsLeadCallArrayList.get(position);

        // Next line: with 3 calls out of a sum of 8, 3 / 8 * 100 = 37.5, shown as "37.50"; the
        // cast to double keeps the division from truncating.
        holder.tv_call_count.setText("" + reportsLeadCall.getCallCount());
        // share of this row's calls in the campaign total, as a percentage
        holder.tv_percentage.setText("" + df.format((((double) reportsLeadCall.getCallCount() / callCount_sum) * 100)));


    }

    @Override
    public int getItemCount() {
        return reportsLeadCallArrayList.size();
    }


}

/*
 * Lists campaigns, one row per ReportsLeadCallPer, showing the campaign name, its total call count
 * and two nested vertical lists built from the same ReportsLeadCall list. The left list uses
 * CallPerListingAdapterLeft. The right list uses CallPerListingAdapterRight, which also gets the
 * campaign's sum so it can show each entry's percentage. Nested adapters and layout managers are
 * created anew on every bind, so a recycled row always shows the data of its new position. Only
 * the last row gets extra bottom padding.
 */
package com.obbevik.com.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.model.ReportsLeadCallPer;

import java.util.ArrayList;

public class CallsPerAdapter extends RecyclerView.Adapter<CallsPerAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<ReportsLeadCallPer> reportsLeadCallPerArrayList;
    LayoutInflater mInflater;

    /**
     * Both fields are overwritten on every bind, so they hold only the adapters of the most
     * recently bound row.
     */
    private CallPerListingAdapterLeft callPerListingAdapterLeft;
    private CallPerListingAdapterRight callPerListingAdapterRight;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_campaign_name, tv_call_count_sum;
        public RelativeLayout rl_main;
        public RecyclerView rv_ani_listing_left, rv_ani_listing_right;
        public HorizontalScrollView hsv_;

        public MyViewHolder(View view) {
            super(view);

            tv_campaign_name = (TextView) view.findViewById(R.id.tv_campaign_name);
            tv_call_count_sum = (TextView) view.findViewById(R.id.tv_call_count_sum);
            rv_ani_listing_left = (RecyclerView) view.findViewById(R.id.rv_ani_listing_left);
            rv_ani_listing_right = (RecyclerView) view.findViewById(R.id.rv_ani_listing_right);
            rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
            hsv_ = (HorizontalScrollView) view.findViewById(R.id.hsv_);

        }

    }


    public CallsPerAdapter(Context context, ArrayList<ReportsLeadCallPer> reportsLeadCallPerArrayList) {
        this.context = context;
        this.reportsLeadCallPerArrayList = reportsLeadCallPerArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CallsPerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_calls_per, parent, false);

        return new CallsPerAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CallsPerAdapter.MyViewHolder holder, final int position) {
        final ReportsLeadCallPer reportsLeadCallPer = reportsLeadCallPerArrayList.get(position);

        holder.tv_campaign_name.setText("" + reportsLeadCallPer.getCampaignName());
        // The sum is shown with a leading "=", as the total of the nested counts beside it.
        holder.tv_call_count_sum.setText("=" + reportsLeadCallPer.getCallCountSum());

        // extra bottom padding on the last row
        if ((position + 1) == reportsLeadCallPerArrayList.size()) {
            // Only the final position qualifies: with 5 items, only position 4 gets this padding,
            // in pixels from getDimensionPixelOffset.
            int fab_margin = context.getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.note_ic_h_w);
            holder.rl_main.setPadding(0, 0, 0, fab_margin);
        } else {
            // Needed because holders are recycled: a holder that last showed the final row would
            // otherwise keep the bottom padding at a middle position.
            holder.rl_main.setPadding(0, 0, 0, 0);
        }


        /////// ANI
        callPerListingAdapterLeft = new CallPerListingAdapterLeft(context, reportsLeadCallPer.getReportsLeadCallArrayList());
        // Each nested RecyclerView needs its own LinearLayoutManager, since one layout manager can
        // be attached to only one RecyclerView at a time.
        LinearLayoutManager leadListingleftLayoutManager
                = new LinearLayoutManager(context.getApplicationContext());
        holder.rv_ani_listing_left.setLayoutManager(leadListingleftLayoutManager);
        holder.rv_ani_listing_left.setItemAnimator(new DefaultItemAnimator());
        holder.rv_ani_listing_left.setAdapter(callPerListingAdapterLeft);

        // Same list as the left adapter, so row i on the left and row i on the right describe the
        // same entry; the sum is the divisor for the percentages.
        callPerListingAdapterRight = new CallPerListingAdapterRight(context, reportsLeadCallPer.getReportsLeadCallArrayList(), reportsLeadCallPer.getCallCountSum());
        LinearLayoutManager leadListingRightLayoutManager
                = new LinearLayoutManager(context.getApplicationContext());
        holder.rv_ani_listing_right.setLayoutManager(leadListingRightLayoutManager);
        holder.rv_ani_listing_right.setItemAnimator(new DefaultItemAnimator());
        holder.rv_ani_listing_right.setAdapter(callPerListingAdapterRight);

    }

    @Override
    public int getItemCount() {
        return reportsLeadCallPerArrayList.size();
    }


}

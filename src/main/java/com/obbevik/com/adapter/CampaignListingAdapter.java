/*
 * Shows one row per CampaignFilter with its campaign name and forwards taps to the hosting
 * CampaignListingActivity. The row's position is stored as a string tag on the clicked layout, so
 * the activity can map the clicked view back to the list item. The context passed in must be a
 * CampaignListingActivity, because the click handler casts it; any other Context type throws
 * ClassCastException on the first tap.
 */
package com.obbevik.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.model.CampaignFilter;
import com.obbevik.com.section_status.CampaignListingActivity;

import java.util.ArrayList;

public class CampaignListingAdapter
        extends RecyclerView.Adapter<CampaignListingAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<CampaignFilter> campaignFilterArrayList;
    LayoutInflater mInflater;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rl_main;
        public TextView tv_campaign;

        public MyViewHolder(View view) {
            super(view);


            rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
            tv_campaign = (TextView) view.findViewById(R.id.tv_campaign);

        }

    }


    public CampaignListingAdapter(Context context, ArrayList<CampaignFilter> campaignFilterArrayList) {
        this.context = context;
        this.campaignFilterArrayList = campaignFilterArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CampaignListingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_campaign_listing, parent, false);

        return new CampaignListingAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CampaignListingAdapter.MyViewHolder holder, int position) {
        final CampaignFilter campaignFilter = campaignFilterArrayList.get(position);

        // Tag is the position as a String, such as "2" for the third row, rewritten on each bind
        // so a recycled row reports its current position.
        holder.rl_main.setTag("" + position);

        holder.tv_campaign.setText(campaignFilter.getCampaignName());


        // The view handed to gotoSelectNext is rl_main itself, so the activity receives the tag
        // set above.
        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                ((CampaignListingActivity) context).gotoSelectNext(v);

            }
        });

    }

    @Override
    public int getItemCount() {
        return campaignFilterArrayList.size();
    }


}

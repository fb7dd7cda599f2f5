/*
 * Shows one row per DepartmentLocation with its name and a label for how leads are delivered,
 * derived from the two booleans getEmailLeads and getSmsLeads. Taps go to the hosting
 * LocationsListingActivity through gotoLocationScreen. The row layout carries its position as a
 * string tag so the activity can find the tapped location. The context must be a
 * LocationsListingActivity, since the click handler casts it.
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
import com.obbevik.com.model.DepartmentLocation;
import com.obbevik.com.section_locations.LocationsListingActivity;

import java.util.ArrayList;

public class LocationsListingAdapter extends RecyclerView.Adapter<LocationsListingAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<DepartmentLocation> departmentLocationArrayList;
    LayoutInflater mInflater;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rl_main;

        public TextView tv_LocationName, tv_EmailLeads;

        public MyViewHolder(View view) {
            super(view);

            rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
            tv_LocationName = (TextView) view.findViewById(R.id.tv_LocationName);
            tv_EmailLeads = (TextView) view.findViewById(R.id.tv_EmailLeads);
        }

    }


    public LocationsListingAdapter(Context context, ArrayList<DepartmentLocation> departmentLocationArrayList) {
        this.context = context;
        this.departmentLocationArrayList = departmentLocationArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public LocationsListingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_location_listing, parent, false);

        return new LocationsListingAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LocationsListingAdapter.MyViewHolder holder, int position) {
        final DepartmentLocation departmentLocation = departmentLocationArrayList.get(position);

        // Position as a String, refreshed on each bind so recycled rows report their current index
        // to gotoLocationScreen.
        holder.rl_main.setTag("" + position);

        // String concatenation shows a null name as the text "null" rather than throwing.
        holder.tv_LocationName.setText("" + departmentLocation.getLocationName());


        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((LocationsListingActivity) context).gotoLocationScreen(v);

            }
        });

        // The four checks run in order and later ones overwrite earlier text: email only gives
        // "Email", SMS only "Text message", both pass through all three writes and end as "Email,
        // Text message", neither gives "". Each combination sets the text, so a recycled row never
        // keeps an old label.
        if (departmentLocation.getEmailLeads()) {
            holder.tv_EmailLeads.setText("Email");
        }

        if (departmentLocation.getSmsLeads()) {
            holder.tv_EmailLeads.setText("Text message");
        }

        if (departmentLocation.getEmailLeads() && departmentLocation.getSmsLeads()) {
            holder.tv_EmailLeads.setText("Email, Text message");
        }

        if (!departmentLocation.getEmailLeads() && !departmentLocation.getSmsLeads()) {
            holder.tv_EmailLeads.setText("");
        }


    }

    @Override
    public int getItemCount() {
        return departmentLocationArrayList.size();
    }


}

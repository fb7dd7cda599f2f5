/*
 * Lists CallStatus entries showing their notes and time left until expiration, with the same
 * long-click delete panel pattern as the FAQ list. On each bind the current time is formatted and
 * reparsed with the pattern and Los Angeles zone used for the expiration string. The two dates
 * then go to CommonMethods.getDateDifference. A tap on a row hides a visible panel or else opens
 * StatusListingActivity.gotoDetails. Tapping the panel first runs hideAll and then calls
 * deleteStatus. The shared pre_view_left field tracks the one panel shown, and the context must be
 * a StatusListingActivity.
 */
package com.obbevik.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.model.CallStatus;
import com.obbevik.com.section_status.StatusListingActivity;
import com.obbevik.com.util.CommonMethods;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StatusListingAdapter extends RecyclerView.Adapter<StatusListingAdapter.MyViewHolder> {


    private Context context;
    private ArrayList<CallStatus> callStatusArrayList;
    LayoutInflater mInflater;
    int _selected_index;
    /**
     * Loaded once in the constructor and shared by every row's long click.
     */
    Animation anim_zoom_out;

    // delete panel currently shown after a long click
    RelativeLayout pre_view_left = null;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout view_left, rl_main;

        public TextView tv_status_note, tv_expires_time;

        public MyViewHolder(View view) {
            super(view);

            view_left = (RelativeLayout) view.findViewById(R.id.view_left);
            rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
            tv_status_note = (TextView) view.findViewById(R.id.tv_status_note);
            tv_expires_time = (TextView) view.findViewById(R.id.tv_expires_time);

        }

    }


    public StatusListingAdapter(Context context, ArrayList<CallStatus> callStatusArrayList, int selected_index) {

        this.context = context;
        this.callStatusArrayList = callStatusArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _selected_index = selected_index;
        anim_zoom_out = AnimationUtils.loadAnimation(context, R.anim.zoom_out);


    }

    @Override
    public StatusListingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_status_listing2, parent, false);

        return new StatusListingAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StatusListingAdapter.MyViewHolder holder, int position) {
        final CallStatus callStatus = callStatusArrayList.get(position);

        // Position tag that gotoDetails uses to find the tapped status.
        holder.rl_main.setTag("" + position);


        holder.tv_status_note.setText(callStatus.getNotes());
        // Reset on every bind because recycled holders may carry a panel left visible.
        holder.view_left.setVisibility(View.GONE);


        // Position tag that deleteStatus reads to find which status to remove.
        holder.view_left.setTag("" + position);
        holder.view_left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Hides the panel and clears the stored reference before the activity handles the
                // deletion.
                hideAll();

                ((StatusListingActivity) context).deleteStatus(v);

            }
        });

        // current time in the Los Angeles zone, compared against the expiration
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
        // Formatting and parsing with the same zone leave the current instant unchanged; the zone
        // decides how the expiration's wall-clock text becomes an instant.
        sdf.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            // The round trip through text drops milliseconds: 10:15:30.750 comes back as
            // 10:15:30.000, matching the second-level precision of the parsed expiration.
            String _current_date_time = sdf.format(Calendar.getInstance().getTime());
            Date date1 = sdf.parse(_current_date_time);
            Date date2 = new Date();
            // The expiration must match the 12-hour pattern with an AM/PM marker. Otherwise
            // ParseException is thrown and the expiry text is cleared.
            date2 = sdf.parse(callStatus.getExpiration());
            // Rebuilt on every bind, so the remaining time is only as fresh as the row's last
            // bind.
            holder.tv_expires_time.setText("Expires in: " + CommonMethods.getDateDifference(date1, date2));
        } catch (ParseException e) {
            // Clearing on failure keeps a recycled row from showing another status's expiry.
            holder.tv_expires_time.setText("");
            e.printStackTrace();
        }


        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Same rule as the FAQ list: a visible panel absorbs the tap, while a hidden or
                // absent one lets it open the details.
                if (pre_view_left != null) {
                    if (pre_view_left.getVisibility() == View.VISIBLE) {
                        pre_view_left.setVisibility(View.GONE);
                        pre_view_left = null;
                    } else {
                        ((StatusListingActivity) context).gotoDetails(v);
                    }
                } else {
                    ((StatusListingActivity) context).gotoDetails(v);
                }

            }
        });


        holder.rl_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                // Hides the earlier panel first, so only one delete panel is shown at a time.
                if (pre_view_left != null) {
                    pre_view_left.setVisibility(View.GONE);
                }

                holder.view_left.setVisibility(View.VISIBLE);

                holder.view_left.startAnimation(anim_zoom_out);

                pre_view_left = holder.view_left;


                // Consuming the long click stops the click listener from also firing and hiding
                // the panel just shown.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return callStatusArrayList.size();
    }


    /**
     * Used by the panel's click handler and callable by the host; a remembered panel that is
     * already hidden stays referenced.
     */
    public void hideAll() {

        if (pre_view_left != null) {
            if (pre_view_left.getVisibility() == View.VISIBLE) {
                pre_view_left.setVisibility(View.GONE);
                pre_view_left = null;
            }
        }

    }

}

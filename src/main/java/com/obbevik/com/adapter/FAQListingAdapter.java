/*
 * Lists FAQ entries by their request text, each row with a hidden delete panel. A long click
 * reveals that row's panel with a zoom animation and hides the one shown before, and the shared
 * pre_view_left field tracks the single shown panel. A tap on a row while a panel is visible only
 * hides that panel; otherwise the tap goes to FAQListingActivity.gotoUpdateFAQ. Tapping the panel
 * calls deleteFAQ, and hideAll lets the host dismiss an open panel. The context must be a
 * FAQListingActivity, since every handler casts it.
 */
package com.obbevik.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevik.com.R;
import com.obbevik.com.model.FAQ;
import com.obbevik.com.section_faq.FAQListingActivity;

import java.util.ArrayList;

public class FAQListingAdapter extends RecyclerView.Adapter<FAQListingAdapter.MyViewHolder> {


    private Context context;
    private ArrayList<FAQ> faqArrayList;
    LayoutInflater mInflater;
    int _selected_index;
    /**
     * One Animation instance, loaded once here, is shared by every row's long click.
     */
    Animation anim_zoom_out;

    // delete panel currently shown after a long click
    LinearLayout pre_view_left = null;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout view_left;
        public RelativeLayout rl_main;

        public TextView tv_status_note, tv_expires_time;

        public MyViewHolder(View view) {
            super(view);

            view_left = (LinearLayout) view.findViewById(R.id.view_left);
            rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
            tv_status_note = (TextView) view.findViewById(R.id.tv_status_note);
            tv_expires_time = (TextView) view.findViewById(R.id.tv_expires_time);

        }

    }


    public FAQListingAdapter(Context context, ArrayList<FAQ> faqArrayList, int selected_index) {

        this.context = context;
        this.faqArrayList = faqArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _selected_index = selected_index;
        anim_zoom_out = AnimationUtils.loadAnimation(context, R.anim.zoom_out);


    }

    @Override
    public FAQListingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_faq_listing2, parent, false);

        return new FAQListingAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FAQListingAdapter.MyViewHolder holder, int position) {
        final FAQ faq = faqArrayList.get(position);

        // Position tag read by gotoUpdateFAQ to find which FAQ was tapped.
        holder.rl_main.setTag("" + position);


        holder.tv_status_note.setText(faq.getRequest());
        // Reset on every bind because a recycled holder may still carry a panel left visible by an
        // earlier long click.
        holder.view_left.setVisibility(View.GONE);


        // Tagged with the row position so deleteFAQ can find which FAQ to remove.
        holder.view_left.setTag("" + position);
        holder.view_left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                ((FAQListingActivity) context).deleteFAQ(v);

            }
        });

        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // If the remembered panel was already hidden, for example after its holder was
                // rebound, the tap proceeds to gotoUpdateFAQ and the stale reference is kept.
                if (pre_view_left != null) {
                    if (pre_view_left.getVisibility() == View.VISIBLE) {
                        pre_view_left.setVisibility(View.GONE);
                        pre_view_left = null;
                    } else {
                        ((FAQListingActivity) context).gotoUpdateFAQ(v);
                    }
                } else {
                    ((FAQListingActivity) context).gotoUpdateFAQ(v);
                }


            }
        });


        holder.rl_main.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                // Hides the earlier panel first so that two rows never show delete panels at once.
                if (pre_view_left != null) {
                    pre_view_left.setVisibility(View.GONE);
                }

                holder.view_left.setVisibility(View.VISIBLE);

                holder.view_left.startAnimation(anim_zoom_out);

                // Remembered so the next tap, long click or hideAll knows which panel to hide.
                pre_view_left = holder.view_left;


                // Returning true consumes the long click, so the click listener does not also fire
                // and hide the panel just shown.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return faqArrayList.size();
    }


    /**
     * Clears the reference only when the panel is visible; a remembered panel that is already
     * hidden stays referenced.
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

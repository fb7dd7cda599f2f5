/*
 * Feeds a RecyclerView from a list of ReportsANI records, one row_ani_right row per record,
 * showing the DID, call result and ANI of each. The adapter stores the caller's list itself, so
 * changes to that list appear after the caller notifies the adapter. Each holder caches its three
 * TextViews once, and binding only sets their text.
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

public class ANIListingAdapterRight extends RecyclerView.Adapter<ANIListingAdapterRight.MyViewHolder> {
    private ArrayList<ReportsANI> reportsANIArrayList;
    LayoutInflater mInflater;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_did, tv_call_result, tv_ani;

        public MyViewHolder(View view) {
            super(view);
            tv_did = view.findViewById(R.id.tv_did);
            tv_call_result = view.findViewById(R.id.tv_call_result);
            tv_ani = view.findViewById(R.id.tv_ani);
        }
    }


    /**
     * Only the list reference and the context are stored. Rows are inflated from the parent's
     * context in onCreateViewHolder.
     */
    public ANIListingAdapterRight(Context context, ArrayList<ReportsANI> reportsANIArrayList) {
        this.context = context;
        this.reportsANIArrayList = reportsANIArrayList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_ani_right, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ReportsANI reportsANI = reportsANIArrayList.get(position);

        // The "" + prefix turns each value into a String whatever the getter's type. By Java's
        // string concatenation rules, a null value shows as the text "null".
        holder.tv_did.setText("" + reportsANI.getDID());
        holder.tv_call_result.setText("" + reportsANI.getCallResult());
        holder.tv_ani.setText("" + reportsANI.getANI());

    }

    @Override
    public int getItemCount() {
        return reportsANIArrayList.size();
    }
}

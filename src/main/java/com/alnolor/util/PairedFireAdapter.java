/*
 * Shows a SparseArray of Fire objects as RecyclerView rows, looked up by index with valueAt rather
 * than by key. Each row shows the fire's name and connection status. A row whose status is
 * "Unavailable" hides its arrow and gets a grey background. A click on a row is passed to the
 * listener with the row's current adapter position. remove deletes an entry by index and announces
 * the shift, while cancelRemove only rebinds a row.
 */
package com.alnolor.util;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.R;
import com.alnolor.fires.Fire;
import com.alnolor.listener.OnFireClickListener;

public class PairedFireAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter positions are indexes into this array, so rows follow the array's ascending key
     * order, and removing an entry moves every later entry down one index.
     */
    private final SparseArray<Fire> fires;
    OnFireClickListener listener;

    private static class FireViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView pairedTextView;
        ImageView fireArrow;
        LinearLayout fireRowLayout;

        private FireViewHolder(View fireListView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(fireListView);

            titleTextView = fireListView.findViewById(R.id.fire_name_txt);
            pairedTextView = fireListView.findViewById(R.id.connected_txt);
            fireArrow = fireListView.findViewById(R.id.fire_arrow);
            fireRowLayout = fireListView.findViewById(R.id.fire_row_layout);
        }
    }

    public PairedFireAdapter(SparseArray<Fire> fires, OnFireClickListener listener) {
        this.fires = fires;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View fireView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fire_row_view, parent, false);

        // Return a new holder instance
        FireViewHolder fireViewHolder = new FireViewHolder(fireView);

        fireView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder is created, so
                // it stays correct after removals shift rows. It can be NO_POSITION (-1) while a
                // layout update is pending.
                listener.onFireClick(v, fireViewHolder.getAdapterPosition());
            }
        });

        return fireViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FireViewHolder holder = (FireViewHolder) viewHolder;

        // Get the data model based on position
        Fire fire = fires.valueAt(position);

        holder.itemView.setBackgroundColor(Color.WHITE);

        holder.titleTextView.setVisibility(View.VISIBLE);
        holder.titleTextView.setText(fire.getName());
        holder.pairedTextView.setVisibility(View.VISIBLE);
        holder.pairedTextView.setText(fire.getConnectionStatus());
        // matches treats its argument as a regex without wildcards, so only a status exactly equal
        // to "Unavailable" takes this branch.
        if (fire.getConnectionStatus().matches("Unavailable")) {
            holder.fireArrow.setVisibility(View.INVISIBLE);
            holder.fireRowLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        else
            holder.fireArrow.setVisibility(View.VISIBLE);
    }

    // Return the size of dataset
    @Override
    public int getItemCount() {
        return fires.size();
    }

    public void cancelRemove(int position) {
        // Rebinding the row redraws it from the unchanged data, which puts back its normal
        // appearance without removing anything.
        notifyItemChanged(position);
    }

    public Fire getFireAtPosition(int position) {
        return fires.valueAt(position);
    }

    public void remove(int position) {
        Fire check = getFireAtPosition(position);
        if (check != null) {
            fires.removeAt(position);
            notifyItemRemoved(position);
            // Entries from position onward have moved down one index, so their holders must
            // rebind. For example, removing index 1 of 4 leaves 3 entries and rebinds from index 1
            // with a count of 3.
            notifyItemRangeChanged(position, fires.size());
        }
    }
}

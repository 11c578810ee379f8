/*
 * Binds a list of level names into row_level rows and forwards each row tap, with its position, to
 * one listener.
 */
package com.torlevio.erettsegiapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** The levels of a subject, one row each. */
public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.ViewHolder> {
    public interface LevelItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Read on each bind; a caller that changes or replaces it must notify the adapter itself.
     */
    public ArrayList<String> items;
    /**
     * Null means taps do nothing.
     */
    public LevelItemClickListener itemClickListener;
    private final LayoutInflater inflater;

    public LevelAdapter(Context context, ArrayList<String> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_level, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the size of items at each layout.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout's root must itself be a TextView, or this cast throws.
            name = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The position is read at tap time and can be RecyclerView.NO_POSITION while an
                // update is pending.
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}

/*
 * Binds a list of names and a parallel list of count strings into row_file rows, and passes row
 * taps to a single listener.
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

/** Rows of names, each with the count of its sheets marked done (counts, by position). */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Set after construction; while it is null, taps are ignored.
     */
    public ItemClickListener clickListener;
    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied. counts must be at least as long as names, since the row count
     * comes from names and each row reads counts at its position.
     */
    private ArrayList<String> names, counts;

    public FileListAdapter(Context context, ArrayList<String> names, ArrayList<String> counts, ArrayList<String> zeros) {
        inflater = LayoutInflater.from(context);
        setItems(names, counts, zeros);
    }

    /** zeros, a "0" for each name, is not shown. */
    public void setItems(ArrayList<String> names, ArrayList<String> counts, ArrayList<String> zeros) {
        this.names = names;
        this.counts = counts;
        // Rebinds every row, because the lists may have been replaced wholesale.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(names.get(position));
        holder.count.setText(counts.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name, count;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.fileName);
            count = itemView.findViewById(R.id.fileCount);
            // The holder is its own click listener, so the position is looked up at tap time
            // rather than fixed at bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // The position can be RecyclerView.NO_POSITION while the adapter is updating; it
                // is passed on as it is.
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}

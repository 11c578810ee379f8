/*
 * Feeds a RecyclerView with subject names, each row showing the name and an icon looked up by that
 * name in a map. updateContent swaps the list and the map together and rebinds every row. Each row
 * reports a tap, with its adapter position, to at most one listener set through
 * setOnSubjectClickListener.
 */
package com.torlevio.erettsegiapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/** The subjects, each with its icon where it has one. */
public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.ViewHolder> {
    /**
     * Gets the tapped row's view and its adapter position, which indexes the names list as it was
     * at tap time.
     */
    public interface OnSubjectClickListener {
        void onSubjectClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private ArrayList<String> names;
    /**
     * Drawable resource ids keyed by subject name. A name with no entry gets no icon.
     */
    private HashMap<String, Integer> icons;
    private OnSubjectClickListener listener;

    public SubjectAdapter(Context context, ArrayList<String> names, HashMap<String, Integer> icons) {
        inflater = LayoutInflater.from(context);
        this.names = names;
        this.icons = icons;
    }

    public void setOnSubjectClickListener(OnSubjectClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both collections are stored as given, and notifyDataSetChanged rebinds all rows, because no
     * finer change information is kept.
     */
    public void updateContent(ArrayList<String> names, HashMap<String, Integer> icons) {
        this.names = names;
        this.icons = icons;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String name = names.get(position);
        holder.name.setText(name);
        // A missing icon falls back to resource id 0, which clears the image. Without this, a
        // recycled row would keep the icon of the subject it showed before.
        Integer icon = icons.get(name);
        holder.icon.setImageResource(icon == null ? 0 : icon);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.subjectName);
            icon = itemView.findViewById(R.id.subjectIcon);
            // The whole row is the click target, so the holder itself handles the tap.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps before a listener is set are ignored. The position comes from
            // getAdapterPosition and can be NO_POSITION (-1) while the row is being rebound or
            // removed.
            if (listener != null) {
                listener.onSubjectClick(view, getAdapterPosition());
            }
        }
    }
}

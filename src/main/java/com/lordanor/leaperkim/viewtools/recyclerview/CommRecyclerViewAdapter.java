/*
 * Generic RecyclerView adapter. Each row comes from the same layout id, each bind hands one list
 * item to the subclass's convert, and the row count follows the list's size.
 */
package com.lordanor.leaperkim.viewtools.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds each item of a list, held by reference, to one inflated row layout.
 */
public abstract class CommRecyclerViewAdapter<T> extends RecyclerView.Adapter<CommRecyclerViewHolder> {
    private final Context context;
    private final List<T> datas;
    private final int layoutId;

    public CommRecyclerViewAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        // Only the reference is kept, so later changes to the caller's list show up once the
        // adapter is notified.
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public CommRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new CommRecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommRecyclerViewHolder holder, int position) {
        // Also called for recycled holders, so convert must set every view it uses, not only the
        // changed ones.
        convert(holder, datas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list view.
        return datas == null ? 0 : datas.size();
    }

    public abstract void convert(CommRecyclerViewHolder holder, T item);
}

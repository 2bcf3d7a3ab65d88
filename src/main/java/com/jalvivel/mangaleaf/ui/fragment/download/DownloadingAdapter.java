/*
 * Lists manga as RecyclerView rows with a cover and a title, and forwards a tapped row's Manga to
 * a DataCallback. Covers load directly through Glide, using the image view's context. mangaList
 * starts null and stays null until setMangaList is called. Every reader checks for that: the count
 * is then 0, binding leaves the row alone and taps are ignored. Replacing the list only assigns
 * the field, so the caller must notify the adapter.
 */
package com.jalvivel.mangaleaf.ui.fragment.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import com.bumptech.glide.Glide;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.utils.DataCallback;

import java.util.ArrayList;

import ua.sytor.mangareader.R;

public final class DownloadingAdapter extends RecyclerView.Adapter {

    private ArrayList<Manga> mangaList;
    private DataCallback listener;

    public final ArrayList<Manga> getMangaList() {
        return this.mangaList;
    }

    public final void setMangaList(ArrayList<Manga> mangaList) {
        this.mangaList = mangaList;
    }

    public final DataCallback getListener() {
        return this.listener;
    }

    public final void setListener(DataCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        ArrayList<Manga> list = this.mangaList;
        // A null list counts as zero rows, so the RecyclerView asks for no bindings before a list
        // has been set.
        return list != null ? list.size() : 0;
    }

    public void bindItem(DownloadingAdapter.DownloadingViewHolder holder, int position) {
        ArrayList<Manga> list = this.mangaList;
        if (list != null) {
            // When the entry is null, the method returns without touching the views, so a recycled
            // row keeps whatever it showed before.
            Manga manga = list.get(position);
            if (manga != null) {
                Glide.with(holder.getImageView().getContext()).load(manga.getImage()).into(holder.getImageView());
                holder.getTitleView().setText(manga.getTitle());
                return;
            }
        }

    }

    public DownloadingAdapter.DownloadingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, and its child views are then found by id inside
        // this detached root.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_downloading_item, null);
        return new DownloadingAdapter.DownloadingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((DownloadingViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    public DownloadingAdapter() {
    }

    public final class DownloadingViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView titleView;

        public final ImageView getImageView() {
            return this.imageView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public DownloadingViewHolder(View itemView) {
            super(itemView);
            this.imageView = this.itemView.findViewById(R.id.image);
            this.titleView = this.itemView.findViewById(R.id.title);
            // The position is read when the tap happens. getOrNull turns NO_POSITION (-1) into
            // null, and also an index past the end of a shorter replacement list, so those taps
            // are dropped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ArrayList<Manga> list = DownloadingAdapter.this.getMangaList();
                    if (list != null) {
                        Manga manga = CollectionsKt.getOrNull(list, DownloadingViewHolder.this.getAdapterPosition());
                        if (manga != null) {
                            DataCallback callback = DownloadingAdapter.this.getListener();
                            if (callback != null) {
                                callback.onResult(manga);
                            }
                        }
                    }

                }
            });
        }
    }
}

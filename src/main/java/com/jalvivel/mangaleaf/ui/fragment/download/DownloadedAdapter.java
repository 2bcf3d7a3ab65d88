/*
 * Shows downloaded manga as RecyclerView rows with a title and a cover image, and passes a tapped
 * row's Manga to a DataCallback. The list starts empty and is swapped whole through setMangaList,
 * which only assigns the field and does not notify the adapter. onCreateViewHolder and
 * onBindViewHolder hand off to createItemViewHolder and bindItem, which inflate the row layout and
 * fill it through the holder's cached views. Covers load through GlideUtils with the manga options
 * applied.
 */
package com.jalvivel.mangaleaf.ui.fragment.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.utils.DataCallback;
import com.jalvivel.mangaleaf.utils.GlideUtils;

import java.util.ArrayList;

import ua.sytor.mangareader.R;

public final class DownloadedAdapter extends RecyclerView.Adapter {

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
        return this.mangaList.size();
    }

    /**
     * Reads the item straight by index, so position must fall inside the current list.
     */
    public void bindItem(DownloadedAdapter.DownloadedViewHolder holder, int position) {
        Manga manga = this.mangaList.get(position);
        holder.getTitleView().setText(manga.getTitle());
        GlideUtils.with(holder.itemView).loadString(manga.getImage()).applyMangaOptions().into(holder.getImageView());
    }

    public DownloadedAdapter.DownloadedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false resolves the row's layout params against the
        // RecyclerView and leaves attaching it to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_downloaded_item, parent, false);
        return new DownloadedAdapter.DownloadedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((DownloadedAdapter.DownloadedViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    public DownloadedAdapter() {
        this.mangaList = new ArrayList<>();
    }

    public final class DownloadedViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageView imageView;

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        public DownloadedViewHolder(View itemView) {
            super(itemView);
            this.titleView = this.itemView.findViewById(R.id.title);
            this.imageView = this.itemView.findViewById(R.id.image);
            // The manga is looked up when the tap happens, using getAdapterPosition. getOrNull
            // returns null for an out-of-range index such as NO_POSITION (-1), so a tap during a
            // list change does nothing. A tap with no listener set also does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Manga manga = CollectionsKt.getOrNull(DownloadedAdapter.this.getMangaList(), DownloadedViewHolder.this.getAdapterPosition());
                    if (manga != null) {
                        DataCallback callback = DownloadedAdapter.this.getListener();
                        if (callback != null) {
                            callback.onResult(manga);
                        }
                    }

                }
            });
        }
    }
}

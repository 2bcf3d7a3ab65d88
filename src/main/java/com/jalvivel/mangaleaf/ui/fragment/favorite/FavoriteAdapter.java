/*
 * Shows a list of manga as rows with a cover image and a title, and reports the manga of a tapped
 * row to a DataCallback. The list is held by reference, and setMangas does not notify the
 * RecyclerView, so the caller must call a notify method after setting it. RecyclerView's
 * onCreateViewHolder and onBindViewHolder pass straight through to createItemHolder and
 * bindHolder. Each view holder sends taps on its button and on its whole row to one onClick, which
 * looks up the manga at the holder's current adapter position.
 */
package com.jalvivel.mangaleaf.ui.fragment.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.utils.DataCallback;
import com.jalvivel.mangaleaf.utils.GlideUtils;

import java.util.List;

import ua.sytor.mangareader.R;

public final class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

    /**
     * Null until setMangas is called, and every reader in this class treats null as an empty list.
     */
    private List<Manga> mangas;

    private final Context context;
    private DataCallback clickListener;

    public FavoriteAdapter(Context context) {
        this.context = context;
    }

    public FavoriteViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_favorite_item,
                parent, false);
        return new FavoriteViewHolder(view);
    }

    public final List<Manga> getMangas() {
        return mangas;
    }

    public void bindHolder(final FavoriteViewHolder holder, int position) {
        // A null list or a null entry skips binding, so neither the title nor the cover is set.
        Manga manga = mangas != null ? mangas.get(position) : null;
        if (manga == null)
            return;

        holder.getTitle().setText(manga.getTitle());
        // The cover request is tied to the ImageView, so on a recycled row Glide replaces any
        // earlier request for that view.
        GlideUtils.with(holder.getCover())
                .loadString(manga.getImage())
                .applyMangaOptions()
                .into(holder.getCover());
    }

    public final void setClickListener(DataCallback clickListener) {
        this.clickListener = clickListener;
    }

    public final void setMangas(List<Manga> mangas) {
        this.mangas = mangas;
    }

    public final DataCallback getClickListener() {
        return clickListener;
    }

    @Override
    public int getItemCount() {
        return mangas != null ? mangas.size() : 0;
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public final class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView cover;
        private final TextView title;
        private final Button button;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            this.cover = itemView.findViewById(R.id.image);
            this.title = itemView.findViewById(R.id.title);
            this.button = itemView.findViewById(R.id.button);

            // Both listeners are the holder itself, so a tap on the button and a tap anywhere else
            // in the row give the same result.
            button.setOnClickListener(this);
            itemView.setOnClickListener(this);

        }

        public final ImageView getCover() {
            return cover;
        }

        public final TextView getTitle() {
            return title;
        }

        @Override
        public void onClick(View view) {
            // Does nothing when no list or no listener is set, or while the row has no position
            // (being removed or rebound).
            List<Manga> list = FavoriteAdapter.this.getMangas();
            if (list != null && this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                DataCallback listener = FavoriteAdapter.this.getClickListener();
                if (listener != null) {
                    listener.onResult(list.get(this.getAdapterPosition()));
                }
            }
        }

    }

}

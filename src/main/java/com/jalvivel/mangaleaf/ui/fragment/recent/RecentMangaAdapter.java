/*
 * Shows recent manga as rows with a title, the title of the chapter attached to each manga, and a
 * cover loaded through GlideUtils. A row tap passes the Manga to the DataCallback, and a long
 * press passes it to OnRecentMangaLongClickListener. The row's button starts MangaActivity on the
 * attached chapter. All three handlers look up the manga by adapter position in the current list
 * when the event happens. setMangas does not notify, so callers must request a redraw themselves.
 */
package com.jalvivel.mangaleaf.ui.fragment.recent;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.ui.activity.manga.MangaActivity;
import com.jalvivel.mangaleaf.utils.DataCallback;
import com.jalvivel.mangaleaf.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

import ua.sytor.mangareader.R;

public final class RecentMangaAdapter extends RecyclerView.Adapter<RecentMangaAdapter.RecentViewHolder> {

    /**
     * Null until setMangas runs; counted as an empty list.
     */
    private List<Manga> mangas;
    /**
     * Context given at construction; it is used both to inflate rows and to start MangaActivity.
     */
    private final Context context;
    /**
     * Receives the tapped Manga; when it is null, taps have no effect.
     */
    private DataCallback clickListener;
    private OnRecentMangaLongClickListener longClickListener;

    public final List<Manga> getMangas() {
        return mangas;
    }

    public final void setMangas(List<Manga> mangas) {
        this.mangas = mangas;
    }

    public final DataCallback getClickListener() {
        return clickListener;
    }

    public final void setClickListener(DataCallback clickListener) {
        this.clickListener = clickListener;
    }

    public final OnRecentMangaLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public final void setLongClickListener(OnRecentMangaLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return mangas != null ? mangas.size() : 0;
    }

    @Override
    public RecentMangaAdapter.RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's; attachToRoot is false
        // because RecyclerView attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.adapter_recent_item, parent, false);
        return new RecentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecentViewHolder holder, int position) {
        // A null list or a null entry leaves the holder as it was last bound.
        Manga manga = mangas != null ? mangas.get(position) : null;
        if (manga != null) {
            holder.getTitleView().setText(manga.getTitle());
            // RecentMangaViewModel fills chapters with the manga's first chapter. When none is
            // attached, the chapter text is cleared, so a recycled row shows no other manga's.
            Chapter nextChapter = CollectionsKt.getOrNull(manga.getChapters(), 0);
            if (nextChapter != null) {
                holder.getChapterView().setText(nextChapter.getTitle());
            } else {
                holder.getChapterView().setText(null);
            }

            // Glide's into() on the same view replaces any earlier request, so a recycled row does
            // not end up with the previous manga's cover.
            GlideUtils.with(holder.getImageView()).loadString(manga.getImage()).applyMangaOptions().into(holder.getImageView());
        }
    }

    public RecentMangaAdapter(Context context) {
        this.context = context;
    }

    public final class RecentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final TextView titleView;
        private final TextView chapterView;
        private final Button actionButton;

        public final ImageView getImageView() {
            return imageView;
        }

        public final TextView getTitleView() {
            return titleView;
        }

        // opens the chapter attached to the manga
        @Override
        public void onClick(View v) {
            List<Manga> list = getMangas();
            Chapter nextChapter = null;
            // Read at click time so the index matches the current list, not the bind-time one.
            // A row being removed or rebound has no position, and its tap is dropped.
            Manga manga = list != null && this.getAdapterPosition() != RecyclerView.NO_POSITION ? list.get(this.getAdapterPosition()) : null;
            if (manga != null) {
                ArrayList<Chapter> chapters = manga.getChapters();
                // A manga with no attached chapter yields no chapter, and the tap does nothing.
                if (chapters != null && !chapters.isEmpty()) {
                    nextChapter = chapters.get(0);
                }
            }
            if (nextChapter != null) {
                Intent intent = new Intent(getContext(), MangaActivity.class);
                // Starts MangaActivity with mode 0 and the chapter's id, unlike the local-folder
                // screen, which uses mode 1 with a path.
                intent.putExtra("mode", 0);
                intent.putExtra("chapter_id", nextChapter.getId());
                Context context = getContext();
                if (context != null) {
                    context.startActivity(intent);
                }
            }
        }

        public final TextView getChapterView() {
            return chapterView;
        }

        public RecentViewHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.image);
            this.imageView = (ImageView) view;
            view = itemView.findViewById(R.id.title);
            this.titleView = (TextView) view;
            view = itemView.findViewById(R.id.chapter);
            this.chapterView = (TextView) view;
            view = itemView.findViewById(R.id.button);
            this.actionButton = (Button) view;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Manga> list = RecentMangaAdapter.this.getMangas();
                    // Same position guard as the button handler; the manga found is handed to the
                    // click callback.
                    if (list != null && RecentViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Manga manga = list.get(RecentViewHolder.this.getAdapterPosition());
                        if (manga != null) {
                            DataCallback callback = RecentMangaAdapter.this.getClickListener();
                            if (callback != null) {
                                callback.onResult(manga);
                            }
                        }
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<Manga> list = RecentMangaAdapter.this.getMangas();
                    if (list != null && RecentViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Manga manga = list.get(RecentViewHolder.this.getAdapterPosition());
                        if (manga != null) {
                            OnRecentMangaLongClickListener longListener = RecentMangaAdapter.this.getLongClickListener();
                            if (longListener != null) {
                                longListener.onLongClick(manga);
                            }
                            // The press counts as handled even with no listener set. false is
                            // returned only when no manga was found, which lets the event pass on.
                            return true;
                        }
                    }
                    return false;
                }
            });
            // The button shares this holder's onClick, so it opens the chapter, while a tap
            // elsewhere on the row goes to the click callback.
            actionButton.setOnClickListener(this);
        }
    }

    /**
     * Callback for a long-pressed row; RecentFragment uses it to confirm removal from history.
     */
    public interface OnRecentMangaLongClickListener {

        void onLongClick(Manga manga);
    }
}

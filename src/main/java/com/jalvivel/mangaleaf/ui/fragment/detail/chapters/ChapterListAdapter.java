/*
 * Shows a manga's chapters in a RecyclerView, one row per Chapter, and opens MangaActivity for the
 * tapped chapter. The list is held by reference and swapped through setChapters, which does not
 * notify, so the owner must call notifyDataSetChanged afterwards. Read chapters are dimmed using
 * two theme colors resolved once in the constructor, and rows whose offline flag is 1 show a
 * download icon.
 */
package com.jalvivel.mangaleaf.ui.fragment.detail.chapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.ui.activity.manga.MangaActivity;

import java.util.ArrayList;
import java.util.List;

import ua.sytor.mangareader.R;

public final class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ChapterViewHolder> {

    /**
     * Used both to inflate rows and, from each holder's click handler, to start MangaActivity.
     */
    private final Context context;

    /**
     * Starts empty so getItemCount is 0 before the first list arrives; setChapters later replaces
     * the reference without copying it.
     */
    @NonNull
    private List<Chapter> chapters = new ArrayList<>();
    private final int primaryTextColor;
    private final int secondaryTextColor;

    public ChapterListAdapter(Context context) {
        super();
        this.context = context;

        // Index 0 is the only requested attribute; if the theme does not resolve it, getColor
        // returns the default 0. The array must be recycled before the variable is reused.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        primaryTextColor = a.getColor(0, 0);
        a.recycle();

        a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        secondaryTextColor = a.getColor(0, 0);
        a.recycle();
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params from the XML apply.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_chapter_list_item, parent, false);
        return new ChapterViewHolder(view);
    }

    @NonNull
    public List<Chapter> getChapters() {
        return chapters;
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        Chapter chapter = chapters.get(position);
        holder.getChapterView().setText(chapter.getTitle());

        // chapters that were already read are shown in the secondary color
        if (chapter.getReadTime() != 0) {
            holder.getChapterView().setTextColor(secondaryTextColor);
        } else {
            // Both branches set a color because holders are recycled; without this branch a reused
            // row could keep the dimmed color of an earlier read chapter.
            holder.getChapterView().setTextColor(primaryTextColor);
        }
        // Only a value of exactly 1 shows the icon; any other value hides it, and GONE also frees
        // its space in the row.
        holder.getDownloadedIcon().setVisibility(chapter.getOffline() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged or the rows will
     * not match the new list.
     */
    public void setChapters(@NonNull List<Chapter> chapters) {
        this.chapters = chapters;
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    /**
     * Non-static so the click handler can reach the adapter's context and current list.
     */
    public final class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @NonNull
        private final TextView chapterView;
        @NonNull
        private final ImageView downloadedIcon;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            this.chapterView = itemView.findViewById(R.id.chapter);
            this.downloadedIcon = itemView.findViewById(R.id.is_downloaded_image);
            // Each created holder is its own click listener, so no listener is allocated per bind.
            itemView.setOnClickListener(this);
        }

        @NonNull
        public TextView getChapterView() {
            return chapterView;
        }

        @NonNull
        public ImageView getDownloadedIcon() {
            return downloadedIcon;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows items inserted or removed since
            // binding. A row being removed or rebound has none, and its tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            long chapterId = getChapters().get(getAdapterPosition()).getId();
            // Passes mode 0 and the chapter's database id under the extras "mode" and
            // "chapter_id".
            Intent intent = new Intent(context, MangaActivity.class);
            intent.putExtra("mode", 0);
            intent.putExtra("chapter_id", chapterId);
            context.startActivity(intent);
        }
    }
}

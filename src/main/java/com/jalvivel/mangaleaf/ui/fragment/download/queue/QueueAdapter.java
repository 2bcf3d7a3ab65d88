/*
 * Lists download-queue chapters as rows with a title and a check box, and keeps a multi-selection
 * of them keyed by chapter id. Tapping a row or its check box flips that id in selectedIds and
 * pushes the set's size into the selectedCount LiveData, which starts at 0, so an observer can
 * follow how many chapters are chosen. clearSelection empties the set, rebinds every row and
 * resets the count to 0. Each bind reads the check state back from the set, which keeps recycled
 * rows in step with the selection.
 */
package com.jalvivel.mangaleaf.ui.fragment.download.queue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import com.jalvivel.mangaleaf.model.db.entities.Chapter;

import java.util.ArrayList;
import java.util.HashSet;

import ua.sytor.mangareader.R;

public final class QueueAdapter extends RecyclerView.Adapter {

    private ArrayList<Chapter> chapters;
    /**
     * Chapter ids are stored instead of positions, so a selection follows the chapter and not the
     * row. Being a set, it holds each id once.
     */
    private final HashSet<Long> selectedIds;
    private final MutableLiveData<Integer> selectedCount;
    private final Context context;

    public final ArrayList<Chapter> getChapters() {
        return this.chapters;
    }

    public final HashSet<Long> getSelectedIds() {
        return this.selectedIds;
    }

    public final MutableLiveData<Integer> getSelectedCount() {
        return this.selectedCount;
    }

    public final void clearSelection() {
        this.selectedIds.clear();
        // Every row is rebound so that the visible check boxes clear. setValue must run on the
        // main thread, so clearSelection has to be called from there.
        this.notifyDataSetChanged();
        this.selectedCount.setValue(0);
    }

    @Override
    public int getItemCount() {
        return this.chapters.size();
    }

    public void bindItem(QueueAdapter.QueueViewHolder holder, int position) {
        // getOrNull leaves the row as it was when the position is outside the list.
        Chapter chapter = CollectionsKt.getOrNull(this.chapters, position);
        if (chapter != null) {
            TextView textView = holder.getTextView();
            textView.setText(chapter.getTitle());
            CheckBox checkBox = holder.getCheckBox();
            // The check state is set from the set on every bind because a recycled holder still
            // carries the previous row's check.
            checkBox.setChecked(this.selectedIds.contains(chapter.getId()));
        }

    }

    public QueueAdapter.QueueViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the adapter, not the parent's, while still passing
        // the parent for layout params.
        View v = LayoutInflater.from(this.context).inflate(R.layout.adapter_queue_item, parent, false);
        return new QueueAdapter.QueueViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((QueueAdapter.QueueViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    public QueueAdapter(Context context) {
        this.context = context;
        this.chapters = new ArrayList<>();
        this.selectedIds = new HashSet<>();
        this.selectedCount = new MutableLiveData<>();
        this.selectedCount.setValue(0);
    }

    public final class QueueViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {

        private final CheckBox checkBox;

        public final CheckBox getCheckBox() {
            return this.checkBox;
        }

        public final TextView getTextView() { return this.textView; }

        private final TextView textView;

        private final TextView statusTextView;

        private final ProgressBar progressBar;

        // Toggles the chapter's selection and publishes the new selection count
        @Override
        public void onClick(View view) {
            // The position is read at click time, so a reused holder toggles the chapter it
            // currently shows; a row whose data is changing (no position yet) ignores the tap.
            int position = this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Chapter chapter = QueueAdapter.this.getChapters().get(position);
            if (QueueAdapter.this.getSelectedIds().contains(chapter.getId())) {
                QueueAdapter.this.getSelectedIds().remove(chapter.getId());
                this.checkBox.setChecked(false);
            } else {
                QueueAdapter.this.getSelectedIds().add(chapter.getId());
                this.checkBox.setChecked(true);
            }

            // Publishes the set size after each toggle. For example, with two chapters selected,
            // tapping one of them again publishes 1.
            QueueAdapter.this.getSelectedCount().setValue(QueueAdapter.this.getSelectedIds().size());
        }

        public QueueViewHolder(View itemView) {
            super(itemView);
            this.checkBox = itemView.findViewById(R.id.checkbox);
            this.textView = itemView.findViewById(R.id.text);
            this.statusTextView = itemView.findViewById(R.id.status_text);
            this.progressBar = itemView.findViewById(R.id.progressBar);
            // The row and the check box share this one handler. A tapped CheckBox toggles itself
            // first, then the explicit setChecked in onClick forces it to agree with the set.
            View.OnClickListener listener = this;
            itemView.setOnClickListener(listener);
            this.checkBox.setOnClickListener(listener);
        }
    }
}

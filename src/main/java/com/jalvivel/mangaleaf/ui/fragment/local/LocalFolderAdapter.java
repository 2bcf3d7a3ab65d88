/*
 * Drives a RecyclerView that browses local folders on two levels. At depth 0 it shows the saved
 * LocalDestination paths, and deeper it lists the files of currentDir below a leading "../" row.
 * refresh() rebuilds folderContent from localItems or from currentDir.listFiles(), depending on
 * depth, and every bind reads its rows from folderContent. So refresh() must follow any change to
 * depth, currentDir or localItems. Row taps change currentDir and depth inside the ViewHolder and
 * then call refresh(); a tap on a file starts MangaActivity instead, and long presses on saved
 * folders go to the LocalItemLongClickListener.
 */
package com.jalvivel.mangaleaf.ui.fragment.local;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import com.jalvivel.mangaleaf.model.db.entities.LocalDestination;
import com.jalvivel.mangaleaf.ui.activity.manga.MangaActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ua.sytor.mangareader.R;

public final class LocalFolderAdapter extends RecyclerView.Adapter<LocalFolderAdapter.ViewHolder> {

    public static final Companion Companion = new Companion();

    /**
     * Saved folders as given to setLocalItems; null is shown as an empty list.
     */
    private List<LocalDestination> localItems;
    /**
     * Rows on display: one File per saved path at depth 0, or the entries of currentDir below it.
     * refresh() refills this same list in place, so the reference returned by getFolderContent
     * stays valid.
     */
    private ArrayList<File> folderContent = new ArrayList<>();
    /**
     * Directory being browsed when depth is above 0; a folder tap sets it, and navigateUp moves it
     * to its parent.
     */
    private File currentDir;
    // 0 lists the saved folders, higher values browse inside the file system
    private int depth;
    /**
     * Receives long presses on saved folders; when it is null those presses are still consumed,
     * with no effect.
     */
    private LocalItemLongClickListener listener;

    @Override
    public int getItemCount() {
        // At depth 0 the count comes from localItems, not folderContent; the two match in size
        // only once refresh() has run for the current list.
        if (depth == 0) {
            return localItems != null ? localItems.size() : 0;
        } else {
            // one extra row for "../"
            return 1 + folderContent.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.adapter_local_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // At depth 0 positions map straight onto folderContent, which refresh() fills in
        // localItems order, so position 2 shows the name of the third saved path.
        if (depth == 0) {
            holder.setMode(ViewHolder.MODE_DIR);
            ImageView imageView = holder.getImageView();
            imageView.setImageResource(R.drawable.ic_folder_black_24dp);
            TextView textView = holder.getTextView();
            File localFolder = folderContent.get(position);
            textView.setText(localFolder.getName());
        } else {
            // Position 0 is the parent row, so file rows shift by one: with three entries the
            // count is 4, and position 2 binds folderContent.get(1).
            if (position == 0) {
                holder.setMode(ViewHolder.MODE_UP);
                ImageView imageView = holder.getImageView();
                imageView.setImageResource(R.drawable.ic_folder_black_24dp);
                TextView textView = holder.getTextView();
                textView.setText("../");
            } else {
                File file = folderContent.get(position - 1);
                if (file.isDirectory()) {
                    holder.setMode(ViewHolder.MODE_DIR);
                    ImageView imageView = holder.getImageView();
                    imageView.setImageResource(R.drawable.ic_folder_black_24dp);
                } else {
                    holder.setMode(ViewHolder.MODE_CHAP);
                    ImageView imageView = holder.getImageView();
                    // Holders are recycled, so the bitmap must be cleared; otherwise a file row
                    // could keep the folder icon from an earlier bind.
                    imageView.setImageBitmap(null);
                }
                TextView textView = holder.getTextView();
                textView.setText(file.getName());
            }
        }
    }

    public final List<LocalDestination> getLocalItems() {
        return localItems;
    }

    /**
     * Replacing the list always returns to the saved-folder level and redisplays it, whatever was
     * being browsed.
     */
    public final void setLocalItems(List<LocalDestination> localItems) {
        this.localItems = localItems;
        depth = 0;
        refresh();
    }

    public final File getCurrentDir() {
        return currentDir;
    }

    /**
     * Does not refresh; the rows change only on the next refresh().
     */
    public final void setCurrentDir(File currentDir) {
        this.currentDir = currentDir;
    }

    public final ArrayList<File> getFolderContent() {
        return folderContent;
    }

    public final LocalItemLongClickListener getListener() {
        return listener;
    }

    public final void setListener(LocalItemLongClickListener listener) {
        this.listener = listener;
    }

    public final void refresh() {
        folderContent.clear();
        if (depth == 0) {
            if (localItems != null) {
                for (LocalDestination localItem : localItems) {
                    String path = localItem.getPath();
                    folderContent.add(new File(path));
                }
            }
        } else {
            if (currentDir != null) {
                // listFiles returns null when currentDir cannot be listed as a directory, which
                // leaves only the "../" row; entries come in whatever order listFiles gives.
                File[] files = currentDir.listFiles();
                if (files != null) {
                    CollectionsKt.addAll(folderContent, files);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Changes state only. It returns false at the top level; otherwise it moves currentDir to its
     * parent and lowers depth, and the caller must call refresh(). From depth 1 the saved folders
     * are shown again, because depth becomes 0.
     */
    public final boolean navigateUp() {
        if (depth == 0) {
            return false;
        } else {
            currentDir = currentDir != null ? currentDir.getParentFile() : null;
            depth--;
            return true;
        }
    }

    /**
     * Holds one row's views and its mode, which onBindViewHolder sets so that onClick knows
     * whether the row is a folder, a file or the parent entry.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private static final int MODE_CHAP = 1;
        private static final int MODE_DIR = 0;
        private static final int MODE_UP = 2;

        private final ImageView imageView;
        private final TextView textView;
        private int mode;

        public final ImageView getImageView() {
            return imageView;
        }

        public final TextView getTextView() {
            return textView;
        }

        public final void setMode(int mode) {
            this.mode = mode;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            View image = itemView.findViewById(R.id.image);
            imageView = (ImageView) image;
            View text = itemView.findViewById(R.id.text);
            textView = (TextView) text;
            // -1 matches no case, so a tap before the first bind only refreshes.
            mode = -1;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // only saved folders can be long-clicked
                    if (depth != 0) {
                        return false;
                    }
                    List<LocalDestination> list = getLocalItems();
                    if (list != null) {
                        // At depth 0 adapter positions line up with localItems, so the position
                        // picks the saved entry directly.
                        LocalDestination localDestination = list.get(ViewHolder.this.getAdapterPosition());
                        if (localDestination != null) {
                            LocalItemLongClickListener itemListener = getListener();
                            if (itemListener != null) {
                                itemListener.onItemLongClick(localDestination);
                            }
                        }
                    }
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (mode) {
                case MODE_DIR:
                    // Below depth 0 one is subtracted to skip the "../" row; the tapped folder
                    // becomes currentDir, and depth rises by one.
                    currentDir = folderContent.get(depth == 0 ? this.getAdapterPosition() : this.getAdapterPosition() - 1);
                    ++depth;
                    break;
                case MODE_CHAP:
                    // The "local_path" extra is currentDir, the directory holding the tapped file;
                    // with no current directory nothing is started.
                    File file = getCurrentDir();
                    if (file != null) {
                        Context context = itemView.getContext();
                        Intent intent = new Intent(context, MangaActivity.class);
                        intent.putExtra("mode", 1);
                        intent.putExtra("local_path", file.getAbsolutePath());
                        itemView.getContext().startActivity(intent);
                    }
                    break;
                case MODE_UP:
                    navigateUp();
                    break;
                default:
                    break;
            }

            // Runs after every branch, so the new depth or directory is listed before the next
            // tap; a file tap relists the same directory.
            refresh();
        }
    }

    public interface LocalItemLongClickListener {
        void onItemLongClick(LocalDestination localDestination);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

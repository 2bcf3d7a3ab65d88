/*
 * Shows an AlertDialog with a RecyclerView that browses directories one level at a time and
 * reports the chosen folder to a FolderSelectedListener. The dialog's level and currentFolder are
 * the shared state: at level 0 refreshList lists the root entries, and at other levels it lists
 * currentFolder's subdirectories after a "../" row. A row click in FolderHolder updates that state
 * and calls refreshList, which rebuilds currentFolders and notifies FolderAdapter, whose row count
 * and binding read the same level. The Select button passes currentFolder on only when level is
 * not 0.
 */
package com.jalvivel.mangaleaf.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.ArrayList;

import ua.sytor.mangareader.R;

public final class FolderChooserDialog {

    private final Context context;
    /**
     * Assigned in show(); refreshList writes to it without a null check, so show() must run before
     * any refresh.
     */
    private TextView folderTextView;
    /**
     * Folder whose subdirectories are listed when level is not 0; null until a folder row is
     * clicked.
     */
    private File currentFolder;
    /**
     * Depth below the root listing: a folder click adds one, the "../" row subtracts one, and 0
     * means the root list.
     */
    private int level;
    /**
     * Adapter data; at levels other than 0, adapter position p shows index p - 1 because position
     * 0 is "../".
     */
    private ArrayList<File> currentFolders = new ArrayList();
    private final FolderChooserDialog.FolderAdapter adapter;

    public FolderChooserDialog(Context context) {
       super();
       this.context = context;
       this.adapter = new FolderChooserDialog.FolderAdapter();
    }

    private final void refreshList() {
        this.currentFolders.clear();
        if(this.level == 0) {
            TextView folderName = this.folderTextView;
            folderName.setText("Storage");
            // The root list is external storage followed by each entry of /storage/, and these
            // entries are not filtered by isDirectory().
            this.currentFolders.add(Environment.getExternalStorageDirectory());
            File[] storageFolders = (new File("/storage/")).listFiles();
            // listFiles() returns null when the path cannot be listed, which leaves only the
            // external storage entry.
            if(storageFolders != null) {
                CollectionsKt.addAll(this.currentFolders, storageFolders);
            }
            this.adapter.notifyDataSetChanged();
        } else {
            File folder = this.currentFolder;
            if(folder != null) {
                TextView folderName = this.folderTextView;
                folderName.setText(folder.getAbsolutePath());
                File[] files = folder.listFiles();
                if(files != null) {
                    // Only directories are kept, in whatever order listFiles() returns them.
                    for(File file : files) {
                        if(file.isDirectory()) {
                            this.currentFolders.add(file);
                        }
                    }
                }

                this.adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * These static accessors expose private state; the Select button listener in show() reads
     * level and currentFolder through them.
     */
    public static final File getCurrentFolder(FolderChooserDialog dialog) {
        return dialog.currentFolder;
    }

    public static final void setLevel(FolderChooserDialog dialog, int level) {
        dialog.level = level;
    }

    public static final void setCurrentFolder(FolderChooserDialog dialog, File folder) {
        dialog.currentFolder = folder;
    }

    public static final int getLevel(FolderChooserDialog dialog) {
        return dialog.level;
    }

    public static final ArrayList getCurrentFolders(FolderChooserDialog dialog) {
        return dialog.currentFolders;
    }

    public static final void reloadFolders(FolderChooserDialog dialog) {
        dialog.refreshList();
    }

    /**
     * Builds a fresh view on each call and points folderTextView at it before the first refresh.
     */
    public final void show(FolderChooserDialog.FolderSelectedListener onFolderSelectedListener) {
       View dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_folder_chooser, null);
       RecyclerView recycler = dialogView.findViewById(R.id.recycler);
       this.folderTextView = dialogView.findViewById(R.id.folder);
       recycler.setLayoutManager(new LinearLayoutManager(this.context));
       recycler.setAdapter(this.adapter);
       this.refreshList();
       (new AlertDialog.Builder(this.context)).setView(dialogView).setTitle("Choose directory").setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
             // At level 0 no folder has been entered, so Select closes the dialog without calling
             // the listener.
             if(getLevel(FolderChooserDialog.this) != 0) {
                File folder = getCurrentFolder(FolderChooserDialog.this);
                if(folder != null) {
                   onFolderSelectedListener.onFolderSelected(folder);
                }
             }

          }
       }).setNegativeButton(R.string.cancel, DismissListener.instance).create().show();
    }

    public interface FolderSelectedListener {
        void onFolderSelected(File file);
    }

    /**
     * Raw adapter over the enclosing dialog's currentFolders and level; the framework overrides
     * delegate to typed helpers.
     */
    private final class FolderAdapter extends RecyclerView.Adapter {
        // row type of the "../" entry
        private final int parentMarker;
        // row type of folder entries
        private int folderMarker;

        /**
         * folderMarker is never assigned here, so it holds Java's default 0, which differs from
         * parentMarker 1 and from the holder's initial -1.
         */
        public final int getFolderMarker() {
            return this.folderMarker;
        }

        /**
         * viewType is ignored; every row uses the same layout and differs only in its stored
         * rowType.
         */
        public FolderHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_folder_chooser_adapter_item, parent, false);
            return new FolderChooserDialog.FolderAdapter.FolderHolder(view);
        }

        public void bindHolder(FolderChooserDialog.FolderAdapter.FolderHolder itemHolder, int position) {
            int rowType;
            // Example at level 2 with currentFolders [a, b]: there are three rows, position 0 is
            // "../", 1 is a and 2 is b.
            if(FolderChooserDialog.this.level == 0) {
                itemHolder.getNameView().setText(FolderChooserDialog.this.currentFolders.get(position).getName());
                rowType = this.folderMarker;
            } else if(position == 0) {
                itemHolder.getNameView().setText("../");
               rowType = this.parentMarker;
            } else {
                itemHolder.getNameView().setText(FolderChooserDialog.this.currentFolders.get(position - 1).getName());
                rowType = this.folderMarker;
            }

            // Holders are reused, so the role is reset on every bind for onClick to read.
            itemHolder.setRowType(rowType);
        }

        public final int getParentMarker() {
            return this.parentMarker;
        }

        @Override
        public int getItemCount() {
            // The extra row at levels other than 0 is the "../" entry; for example, 4 folders at
            // level 1 give 5 rows.
            return FolderChooserDialog.this.level != 0?FolderChooserDialog.this.currentFolders.size() + 1:FolderChooserDialog.this.currentFolders.size();
        }

        public FolderAdapter() {
            this.parentMarker = 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FolderHolder) holder, position);
        }

        public final class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView nameView;
            private int rowType;

            public final TextView getNameView() {
                return this.nameView;
            }

            public final void setRowType(int rowType) {
                this.rowType = rowType;
            }

            @Override
            public void onClick(View v) {
                int type = this.rowType;
                if(type == FolderAdapter.this.getFolderMarker()) {
                    // The clicked folder becomes currentFolder before level rises, so the refresh
                    // lists that folder's children.
                    FolderChooserDialog.setCurrentFolder(FolderChooserDialog.this, ((FolderChooserDialog.this.level == 0)?(File)FolderChooserDialog.this.currentFolders.get(this.getAdapterPosition()):(File)FolderChooserDialog.this.currentFolders.get(this.getAdapterPosition() - 1)));
                    FolderChooserDialog.this.level++;
                } else if(type == FolderAdapter.this.getParentMarker()) {
                    // Going up sets currentFolder to its parent; from level 1 this reaches level
                    // 0, where refreshList ignores currentFolder and shows the root list.
                    FolderChooserDialog.setCurrentFolder(FolderChooserDialog.this, (FolderChooserDialog.this.currentFolder != null)?FolderChooserDialog.this.currentFolder.getParentFile():null);
                    FolderChooserDialog.this.level--;
                }

                FolderChooserDialog.this.refreshList();
            }

            public FolderHolder(View itemView) {
                super(itemView);
                this.nameView = itemView.findViewById(R.id.text);
                // -1 matches neither marker, so a click before the first bind does nothing but
                // refresh.
                this.rowType = -1;
                itemView.setOnClickListener(this);
            }
        }
    }
}

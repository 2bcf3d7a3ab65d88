/*
 * Lists local folder destinations and lets the user add one through a folder chooser or remove one
 * through a confirmation dialog opened by a long press. A LocalFolderViewModel scoped to this
 * fragment holds the folders and performs the add and the remove, and its folders LiveData drives
 * the adapter and the loading state. Adding needs READ_EXTERNAL_STORAGE: the floating button opens
 * the chooser when the permission is granted and requests it otherwise. handleBackPress gives the
 * adapter's navigateUp the first use of a back press.
 */
package com.jalvivel.mangaleaf.ui.fragment.local;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvivel.mangaleaf.model.db.entities.LocalDestination;
import com.jalvivel.mangaleaf.ui.fragment.BaseFragment;
import com.jalvivel.mangaleaf.ui.view.FolderChooserDialog;
import com.jalvivel.mangaleaf.utils.LoadState;

import java.io.File;
import java.util.List;

import ua.sytor.mangareader.R;

/**
 * A simple {@link Fragment} subclass.
 */
public final class LocalFragment extends BaseFragment {

    public static final Companion Companion = new Companion();

    /**
     * Set in onCreate, which runs before the view is built, so createContentView can use it.
     */
    private LocalFolderViewModel localViewModel;
    /**
     * Rebuilt with each new view, and handleBackPress uses the current one.
     */
    private LocalFolderAdapter adapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_local, container, false);

        RecyclerView recycler = root.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LocalFolderAdapter();
        recycler.setAdapter(adapter);

        // Bound to the view's lifecycle. A null list is ignored, and an empty one selects NO_DATA,
        // the state that goes with getEmptyMessage.
        localViewModel.getFolders().observe(getViewLifecycleOwner(), new Observer<List<LocalDestination>>() {
            public final void update(List<LocalDestination> list) {
                if (list == null)
                    return;
                adapter.setLocalItems(list);
                setLoadingState(list.isEmpty() ? LoadState.NO_DATA : LoadState.DONE);
            }

            @Override
            public void onChanged(List<LocalDestination> list) {
                this.update(list);
            }
        });

        // The chosen folder is handed to the view model and the screen shows LOADING. The next
        // value from getFolders replaces that state with DONE or NO_DATA.
        final FolderChooserDialog.FolderSelectedListener folderSelectedListener = new FolderChooserDialog.FolderSelectedListener() {
            @Override
            public void onFolderSelected(File file) {
                localViewModel.addFromFile(file);
                setLoadingState(LoadState.LOADING);
            }
        };

        adapter.setListener(new LocalFolderAdapter.LocalItemLongClickListener(){
            @Override
            public void onItemLongClick(final LocalDestination localDestination) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.remove_local_dest_dialog_title)
                        .setMessage(R.string.remove_local_dest_dialog_msg)
                        .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Only the positive button removes anything, and it acts on the
                                // item that was passed to the long-click listener.
                                localViewModel.removeLocalItem(localDestination);
                            }
                        })
                        .setNegativeButton(R.string.cancel, DismissClickListener.DISMISS).create().show();
            }
        });

        FloatingActionButton button = root.findViewById(R.id.fab);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Context context = LocalFragment.this.getContext();
                if (context != null) {
                    // The permission is checked on every tap, so once it is granted after an
                    // earlier refusal, the next tap opens the chooser.
                    int permissionState = ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
                    if (permissionState == PackageManager.PERMISSION_GRANTED) {
                        FolderChooserDialog localDialog = new FolderChooserDialog(context);
                        localDialog.show(folderSelectedListener);
                    } else {
                        // Below that version nothing happens when the permission is missing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Activity activity = LocalFragment.this.getActivity();
                            // The request goes through the activity, so its result reaches the
                            // activity's callback, and this tap does not open the chooser
                            // afterwards.
                            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 666);
                        }
                    }
                }
            }
        });

        return root;
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.no_data_local);
    }

    public final boolean handleBackPress() {
        // A true result means the adapter moved up a level, so its contents are refreshed and the
        // back press is consumed. False leaves the back press to the caller.
        if (adapter.navigateUp()) {
            adapter.refresh();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment rather than the activity, so it lives only as long as this
        // fragment.
        localViewModel = ViewModelProviders.of(this).get(LocalFolderViewModel.class);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

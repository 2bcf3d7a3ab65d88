/*
 * Builds the recent-manga screen: a vertical list fed by RecentMangaViewModel. A tap navigates to
 * the manga's detail screen, and a long press asks for confirmation before removing the manga from
 * history. Each non-null list the ViewModel emits goes into the adapter and is redrawn. An empty
 * list sets the load state to NO_DATA, and any other list sets DONE.
 */
package com.jalvivel.mangaleaf.ui.fragment.recent;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.ui.fragment.BaseFragment;
import com.jalvivel.mangaleaf.utils.LoadState;

import java.util.List;

import ua.sytor.mangareader.R;

public final class RecentFragment extends BaseFragment {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.layout_recycler, container, false);
        FragmentActivity activity = this.getActivity();
        // The ViewModel is scoped to the activity, so the fragment must be attached; otherwise
        // this fails at once.
        if (activity == null) {
            throw new NullPointerException();
        }

        // Activity scope keeps one RecentMangaViewModel, and the list it holds, across recreations
        // of this fragment's view.
        final RecentMangaViewModel viewModel = ViewModelProviders.of(activity).get(RecentMangaViewModel.class);
        NavController navController = NavHostFragment.findNavController(this);
        final RecyclerView recyclerView = root.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        final RecentMangaAdapter adapter = new RecentMangaAdapter(this.getContext());
        adapter.setClickListener(new MangaDetailNavigator(navController));
        adapter.setLongClickListener(new RecentMangaAdapter.OnRecentMangaLongClickListener() {
            @Override
            public void onLongClick(final Manga manga) {
                Context context = getContext();
                if (context == null) {
                    throw new NullPointerException();
                }

                // Confirmation dialog: Remove hands the manga to removeFromHistory, and Cancel
                // only closes the dialog.
                new AlertDialog.Builder(context).setTitle(R.string.remove_history_dialog_title).setMessage(R.string.remove_history_dialog_msg).setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.removeFromHistory(manga);
                    }
                }).setNegativeButton(R.string.cancel, DismissDialogListener.INSTANCE).create().show();
            }
        });
        recyclerView.setAdapter(adapter);
        // Observing with the view lifecycle owner ends updates when this view is destroyed, so a
        // recreated view does not leave a stale observer on the same LiveData.
        viewModel.getMangas().observe(getViewLifecycleOwner(), new Observer<List<Manga>>() {
            @Override
            public void onChanged(List<Manga> mangas) {
                if (mangas == null) {
                    return;
                }
                // setMangas does not notify, which is why a full redraw is requested right after.
                adapter.setMangas(mangas);
                adapter.notifyDataSetChanged();
                LoadState state;
                RecentFragment fragment;
                if (mangas.isEmpty()) {
                    fragment = RecentFragment.this;
                    state = LoadState.NO_DATA;
                } else {
                    fragment = RecentFragment.this;
                    state = LoadState.DONE;
                }

                fragment.setLoadingState(state);
            }
        });
        return root;
    }

    /**
     * Overrides BaseFragment's hook with the recent-history empty text.
     */
    @Override
    public String getEmptyMessage() {
        return this.getString(R.string.no_data_recent);
    }
}

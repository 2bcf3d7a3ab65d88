/*
 * Lists the favorite manga in a vertical RecyclerView and opens the detail screen for a tapped
 * one. The favorites LiveData comes from a FavoriteViewModel scoped to the activity, so the
 * fragments of that activity share one instance and it outlives this fragment's view. Each new
 * list replaces the adapter's list, redraws it with notifyDataSetChanged and sets the loading
 * state.
 */
package com.jalvivel.mangaleaf.ui.fragment.favorite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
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

/**
 * A simple {@link Fragment} subclass.
 */
public final class FavoriteFragment extends BaseFragment {

    private View rootView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.layout_recycler, container, false);

        // getActivity() is the scope owner here, so this must run while the fragment is attached.
        FavoriteViewModel viewModel = ViewModelProviders.of(getActivity()).get(FavoriteViewModel.class);
        NavController controller = NavHostFragment.findNavController(this);
        View root = rootView;

        RecyclerView recyclerView = root.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        FavoriteAdapter adapter = new FavoriteAdapter(getContext());
        // The listener navigates with this fragment's NavController, which is captured once when
        // the view is built.
        adapter.setClickListener(new FavoriteMangaClickListener(controller));
        recyclerView.setAdapter(adapter);

        // Bound to this view's lifecycle. Null values are ignored. An empty list selects
        // NO_DATA, which pairs with getEmptyMessage.
        viewModel.getFavorites().observe(getViewLifecycleOwner(), new Observer<List<Manga>>() {
            public final void update(List<Manga> mangas) {
                if (mangas == null)
                    return;

                adapter.setMangas(mangas);
                // setMangas does not notify on its own, so the whole list is redrawn here.
                adapter.notifyDataSetChanged();
                setLoadingState(mangas.isEmpty() ? LoadState.NO_DATA : LoadState.DONE);
            }

            @Override
            public void onChanged(List<Manga> mangas) {
                this.update(mangas);
            }
        });
        return rootView;
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.no_data_favorite);
    }

}

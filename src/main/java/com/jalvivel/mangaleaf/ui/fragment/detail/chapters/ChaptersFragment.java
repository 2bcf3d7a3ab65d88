/*
 * Hosts a manga's chapter list inside a parent fragment, sharing that parent's DetailViewModel
 * with sibling tabs. onCreateView builds the RecyclerView and ChapterListAdapter, then observes
 * the chapters LiveData for the view's lifetime; ChaptersObserver hands each emitted list to the
 * adapter and forces a full redraw. A menu item toggles reverse order by swapping in a layout
 * manager with reverseLayout set, so the list data itself is never reordered. The floating button
 * reads the current manga from the ViewModel and navigates to the download queue destination with
 * its id.
 */
package com.jalvivel.mangaleaf.ui.fragment.detail.chapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvivel.mangaleaf.model.db.entities.Chapter;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.ui.fragment.detail.DetailViewModel;

import java.util.List;
import java.util.Objects;

import ua.sytor.mangareader.R;

public final class ChaptersFragment extends Fragment {

    /**
     * True while rows are drawn bottom-up, so the last chapter in the list appears first; flipped
     * only by the sort menu item.
     */
    private boolean sortReversed;
    private RecyclerView chaptersRecycler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.manga_chapters_menu, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_chapters, container, false);
        chaptersRecycler = root.findViewById(R.id.chapter_list);
        chaptersRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        ChapterListAdapter adapter = new ChapterListAdapter(inflater.getContext());
        chaptersRecycler.setAdapter(adapter);

        // Throws if the fragment is not nested in a parent fragment; scoping to the parent makes
        // this and InfoFragment get the same DetailViewModel instance.
        DetailViewModel viewModel = ViewModelProviders.of(Objects.requireNonNull(getParentFragment())).get(DetailViewModel.class);
        // Bound to the view lifecycle rather than the fragment, so the observer is removed when
        // the view is destroyed and re-added with the new adapter when it is recreated.
        viewModel.getChaptersLiveData().observe(getViewLifecycleOwner(), new ChaptersObserver(adapter));
        FloatingActionButton actionDownload = root.findViewById(R.id.download);
        actionDownload.setOnClickListener(new ChapterDownloadClickListener(viewModel, NavHostFragment.findNavController(this)));
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.sorting) {
            sortReversed = !sortReversed;
            item.setIcon(sortReversed ? R.drawable.ic_sort_reverse_white_24dp : R.drawable.ic_sort_white_24dp);
            // Setting a new layout manager drops the old scroll position, which is why the scroll
            // below is needed.
            chaptersRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, sortReversed));
            // With 10 chapters and reversed order, position 9 is drawn at the top, so the scroll
            // targets index 9; in normal order it targets 0.
            RecyclerView.Adapter adapter = chaptersRecycler.getAdapter();
            if (adapter != null) {
                // move to the chapter that comes first in the new order
                chaptersRecycler.scrollToPosition(sortReversed ? adapter.getItemCount() - 1 : 0);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so it keeps no reference to the fragment, only to the adapter it feeds.
     */
    private static final class ChaptersObserver<T> implements Observer<List<Chapter>> {

        final ChapterListAdapter adapter;

        ChaptersObserver(ChapterListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged(List<Chapter> chapters) {
            // A different list object is installed; the same object means it was changed in place
            // and only needs a redraw. Either way the adapter ends up holding the emitted list.
            if (adapter.getChapters().isEmpty() || adapter.getChapters() != chapters) {
                adapter.setChapters(chapters);
            }
            // Always runs because setChapters does not notify; the whole list is redrawn with no
            // item diffing.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static, holding only the ViewModel and NavController captured in onCreateView.
     */
    private static final class ChapterDownloadClickListener implements View.OnClickListener {

        final DetailViewModel viewModel;
        final NavController navController;

        ChapterDownloadClickListener(DetailViewModel viewModel, NavController navController) {
            this.viewModel = viewModel;
            this.navController = navController;
        }

        @Override
        public void onClick(View v) {
            // Read at click time; before the manga has loaded the value is null and the tap does
            // nothing.
            Manga manga = viewModel.getMangaLiveData().getValue();
            if (manga != null) {
                Bundle args = new Bundle();
                // The queue destination receives the manga's id under the argument key
                // "mangaIdKey".
                args.putLong("mangaIdKey", manga.getId());
                navController.navigate(R.id.queue_fragment, args);
            }
        }
    }
}

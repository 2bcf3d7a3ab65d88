/*
 * Displays one manga's details as two tabs, info and chapters, backed by a DetailViewModel that
 * onCreate starts loading from the "manga_source" and "details_link" arguments. createContentView
 * wires up the tabs, then observes the manga and state LiveData. Any non-null manga ends the
 * loading state, and an adult-flagged manga shows a confirmation dialog unless the user has
 * already accepted it. A failed update shows the failure state only when no manga is available to
 * display. onRetry asks the view model to fetch again, and onCreate must run before
 * createContentView because the latter uses detailViewModel.
 */
package com.jalvivel.mangaleaf.ui.fragment.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.ui.fragment.BaseFragment;
import com.jalvivel.mangaleaf.ui.fragment.detail.chapters.ChaptersFragment;
import com.jalvivel.mangaleaf.ui.fragment.detail.info.InfoFragment;
import com.jalvivel.mangaleaf.utils.LoadState;

import ua.sytor.mangareader.R;

public final class DetailFragment extends BaseFragment {

    private DetailViewModel detailViewModel;

    @Override
    public View createContentView(final LayoutInflater inflater, ViewGroup container) {

        View root = inflater.inflate(R.layout.fragment_detail, container, false);
        final NavController navController = NavHostFragment.findNavController(this);
        ViewPager viewPager = root.findViewById(R.id.viewPager);
        TabLayout tabLayout = root.findViewById(R.id.tabLayout);
        // Because the TabLayout is bound first, it rebuilds its tabs when the adapter is set on
        // the next line, so tabs 0 and 1 exist for the titles set below.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new DetailPagerAdapter(getChildFragmentManager()));

        // Tab titles are set by position: 0 is info and 1 is chapters, matching
        // DetailPagerAdapter.getItem. The null checks cover a tab that was not created.
        TabLayout.Tab infoTab = tabLayout.getTabAt(0);
        if (infoTab != null) {
            infoTab.setText(getText(R.string.info));
        }
        TabLayout.Tab chaptersTab = tabLayout.getTabAt(1);
        if (chaptersTab != null) {
            chaptersTab.setText(getText(R.string.chapters));
        }

        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // so recreating the view does not stack observers.
        detailViewModel.getMangaLiveData().observe(getViewLifecycleOwner(), new Observer<Manga>() {
            @Override
            public void onChanged(Manga manga) {
                // A null manga means nothing is stored for the link yet. The view model starts a
                // fetch in that case, so the loading state stays up.
                if (manga == null) return;
                setLoadingState(LoadState.DONE);
                // Adult titles are flagged with the value 1. The dialog is skipped once the
                // is_adult preference is true.
                if (manga.getAdult() == 1 &&
                        !detailViewModel.getPreferences().getBoolean(getString(R.string.is_adult_key), false)
                ) {
                    new AlertDialog.Builder(inflater.getContext()).setTitle(R.string.is_adult_dialog_title)
                            .setMessage(R.string.is_adult_dialog_message)
                            .setPositiveButton(R.string.continue_watch, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting stores the preference, so later adult titles open
                                    // without asking again.
                                    detailViewModel.getPreferences().edit().putBoolean(
                                            getString(R.string.is_adult_key),
                                            true
                                    )
                                            .apply();
                                }
                            })
                            .setNegativeButton(R.string.return_watch, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining leaves the detail screen by navigating back.
                                    navController.navigateUp();
                                }
                            }).create().show();
                }
            }
        });

        detailViewModel.getStateLiveData().observe(getViewLifecycleOwner(), new Observer<DetailViewModel.DetailState>() {
            @Override
            public void onChanged(DetailViewModel.DetailState state) {
                if (state == DetailViewModel.DetailState.UPDATE_FAILED) {
                    // When a manga is already loaded, a failed refresh keeps its data on screen
                    // instead of switching to the failure view.
                    if (detailViewModel.getMangaLiveData().getValue() == null) {
                        setLoadingState(LoadState.FAILED);
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onRetry() {
        detailViewModel.refreshManga();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        detailViewModel = ViewModelProviders.of(this).get(DetailViewModel.class);
        // getInt gives 0 when "manga_source" is absent, and the link falls back to an empty
        // string.
        int source = getArguments().getInt("manga_source");
        String mangaDetailsLink = getArguments().getString("details_link", "");
        detailViewModel.load(source, mangaDetailsLink);
    }

    /**
     * Holds one instance of each page fragment for the adapter's lifetime. Position 1 gives
     * chapters, and any other position gives info.
     */
    public static final class DetailPagerAdapter extends FragmentPagerAdapter {
        private final InfoFragment infoFragment = new InfoFragment();
        private final ChaptersFragment chaptersFragment = new ChaptersFragment();

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return chaptersFragment;
                default:
                    return infoFragment;
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tabs titled in createContentView.
            return 2;
        }
    }
}

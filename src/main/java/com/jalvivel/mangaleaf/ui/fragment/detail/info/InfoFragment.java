/*
 * Shows a manga's details inside a parent fragment, reading the DetailViewModel shared with the
 * chapters tab. onCreateView looks up every view once, then observes two LiveData streams for the
 * view's lifetime: manga data fills the text fields, source name, update time, cover, favorite
 * icon and tags, and state changes show update snackbars. The favorite button, the refresh menu
 * item and the snackbar's retry action each only call the ViewModel. Screen changes are not
 * applied directly; they follow only from what the observers receive.
 */
package com.jalvivel.mangaleaf.ui.fragment.detail.info;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.jalvivel.mangaleaf.model.db.entities.Manga;
import com.jalvivel.mangaleaf.ui.fragment.detail.DetailViewModel;
import com.jalvivel.mangaleaf.utils.GlideUtils;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import me.gujun.android.taggroup.TagGroup;

import ua.sytor.mangareader.R;

public final class InfoFragment extends Fragment {

    /**
     * Kept as a field because the menu handler and the retry action need it after onCreateView
     * returns.
     */
    private DetailViewModel detailViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the refresh item from manga_info_menu to be created and dispatched to this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.manga_info_menu, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_info, container, false);

        TextView titleView = root.findViewById(R.id.title);
        TextView descriptionView = root.findViewById(R.id.description);
        TextView authorView = root.findViewById(R.id.author_text);
        LinearLayout authorLayout = root.findViewById(R.id.author_ll);
        TextView artistView = root.findViewById(R.id.artist_text);
        LinearLayout artistLayout = root.findViewById(R.id.artist_ll);
        TextView statusView = root.findViewById(R.id.status_text);
        LinearLayout statusLayout = root.findViewById(R.id.status_ll);
        TextView releaseView = root.findViewById(R.id.release_text);
        LinearLayout releaseLayout = root.findViewById(R.id.release_ll);
        TextView sourceView = root.findViewById(R.id.source_text);
        TextView lastUpdatedView = root.findViewById(R.id.last_updated_text);
        TagGroup tagGroupView = root.findViewById(R.id.tag_group);

        // Throws if there is no parent fragment; the parent scope gives the same instance
        // ChaptersFragment uses.
        detailViewModel = ViewModelProviders.of(Objects.requireNonNull(getParentFragment())).get(DetailViewModel.class);

        FloatingActionButton actionFav = root.findViewById(R.id.favorite);
        actionFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button icon is not changed here; it only changes when the manga observer
                // receives the updated favorite flag.
                detailViewModel.toggleFavorite();
            }
        });

        detailViewModel.getMangaLiveData().observe(getViewLifecycleOwner(), new Observer<Manga>() {
            @Override
            public void onChanged(Manga manga) {
                // A null emission is ignored, leaving every view showing the previous manga's
                // values.
                if (manga != null) {
                    // text fields are only shown when they are neither null nor blank
                    if (manga.getTitle() != null && !StringsKt.isBlank(manga.getTitle())) {
                        titleView.setText(manga.getTitle());
                    }
                    if (manga.getDescription() != null && !StringsKt.isBlank(manga.getDescription())) {
                        descriptionView.setText(manga.getDescription());
                    }

                    // Unlike title and description, which keep their old text when blank, these
                    // four optional rows are hidden entirely. Both branches set visibility so a
                    // later emission can hide a row shown earlier.
                    if (manga.getAuthor() != null && !StringsKt.isBlank(manga.getAuthor())) {
                        authorView.setText(manga.getAuthor());
                        authorLayout.setVisibility(View.VISIBLE);
                    } else {
                        authorLayout.setVisibility(View.GONE);
                    }

                    if (manga.getArtist() != null && !StringsKt.isBlank(manga.getArtist())) {
                        artistView.setText(manga.getArtist());
                        artistLayout.setVisibility(View.VISIBLE);
                    } else {
                        artistLayout.setVisibility(View.GONE);
                    }

                    if (manga.getStatus() != null && !StringsKt.isBlank(manga.getStatus())) {
                        statusView.setText(manga.getStatus());
                        statusLayout.setVisibility(View.VISIBLE);
                    } else {
                        statusLayout.setVisibility(View.GONE);
                    }

                    if (manga.getReleaseDate() != null && !StringsKt.isBlank(manga.getReleaseDate())) {
                        releaseView.setText(manga.getReleaseDate());
                        releaseLayout.setVisibility(View.VISIBLE);
                    } else {
                        releaseLayout.setVisibility(View.GONE);
                    }

                    // Source ids are 1-based: source 1 maps to index 0. getOrNull returns null for
                    // out-of-range ids, for example source 0 gives index -1, and the old text is
                    // kept.
                    String[] sourceTitles = getResources().getStringArray(R.array.sources);
                    String sourceTitle = ArraysKt.getOrNull(sourceTitles, manga.getSource() - 1);
                    if (sourceTitle != null)
                        sourceView.setText(sourceTitle);

                    // updateTime is read as epoch milliseconds; the pattern gives an abbreviated
                    // month, two-digit day and 24-hour time with no year.
                    GregorianCalendar calendar = new GregorianCalendar(Locale.ENGLISH);
                    calendar.setTimeInMillis(manga.getUpdateTime());
                    lastUpdatedView.setText(DateFormat.format("MMM dd HH:mm", calendar).toString());

                    // requireNonNull throws if the fragment is detached when the emission arrives;
                    // the cover ImageView is looked up again on each emission.
                    GlideUtils.with(Objects.requireNonNull(getContext()))
                            .loadString(manga.getImage())
                            .applyMangaOptions()
                            .into((ImageView) root.findViewById(R.id.image));

                    // Only a favorite value of exactly 1 shows the filled bookmark; any other
                    // value shows the outline.
                    actionFav.setImageResource(manga.getFavorite() == 1 ? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_border_white_24dp);

                    // Tags are stored as one string split on "|": "action|drama" becomes two tags.
                    // An empty string hides the group, and visibility is set in both branches so
                    // it can reappear later.
                    if (manga.getTags().isEmpty()) {
                        tagGroupView.setVisibility(View.GONE);
                    } else {
                        tagGroupView.setVisibility(View.VISIBLE);
                        // ignoreCase false and limit 0 mean a plain split with no cap on the
                        // number of pieces.
                        tagGroupView.setTags(StringsKt.split(manga.getTags(), new String[]{"|"}, false, 0));
                    }
                }
            }
        });

        // Shows one snackbar per state change; states not listed in the switch show nothing.
        detailViewModel.getStateLiveData().observe(getViewLifecycleOwner(), new Observer<DetailViewModel.DetailState>() {
            @Override
            public void onChanged(DetailViewModel.DetailState value) {
                if (value != null) {
                    Snackbar snackbar;
                    switch (value) {
                        case UPDATING:
                            // Indefinite, so it stays until a later snackbar replaces it; only one
                            // snackbar is shown at a time.
                            snackbar = Snackbar.make(root, R.string.updating, Snackbar.LENGTH_INDEFINITE);
                            break;

                        case UPDATE_DONE:
                            snackbar = Snackbar.make(root, R.string.updated, Snackbar.LENGTH_SHORT);
                            break;

                        case UPDATE_FAILED:
                            // Stays until the user acts; the retry action calls the same refresh
                            // as the menu item.
                            snackbar = Snackbar.make(root, R.string.failed, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.retry, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            detailViewModel.refreshManga();
                                        }
                                    });
                            break;

                        default:
                            // Returns before show, since snackbar is unassigned for unlisted
                            // states.
                            return;
                    }
                    snackbar.show();
                }
            }
        });
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // Any resulting state changes appear through the snackbar observer set up in
            // onCreateView.
            detailViewModel.refreshManga();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Runs the explore grid: a 3-column RecyclerView over ExploreAdapter, wrapped in a MoPub ad
 * adapter when ads are enabled, wired to ExploreViewModel. onCreate builds the view model, the
 * preferences and the first source before any view exists. createContentView then observes mangas,
 * errors and mangaSource. The mangas observer feeds the adapter and sets the loading state, and
 * every change of source triggers a fetch. The source dialog, the filter dialog and the search
 * menu all change the source state in the view model. Paging comes from EndlessScrollListener, and
 * with ads on, the first load waits for the ad SDK to initialize.
 */
package com.jalvivel.mangaleaf.ui.fragment.explore

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvivel.mangaleaf.model.db.entities.Manga
import com.jalvivel.mangaleaf.model.settings.AdsPreferences
import com.jalvivel.mangaleaf.model.settings.FilterDialog
import com.jalvivel.mangaleaf.model.settings.SourcePreferences
import com.jalvivel.mangaleaf.model.source.MangaSource
import com.jalvivel.mangaleaf.ui.fragment.BaseFragment
import com.jalvivel.mangaleaf.utils.DataCallback
import com.jalvivel.mangaleaf.utils.EndlessScrollListener
import com.jalvivel.mangaleaf.utils.LoadState
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.ViewBinder
import com.mopub.network.Networking
import ua.sytor.mangareader.R

class ExploreFragment : BaseFragment() {

    private lateinit var exploreViewModel: ExploreViewModel
    private lateinit var sourcePreferences: SourcePreferences
    private lateinit var filterPreferences: FilterDialog
    private lateinit var recyclerView: RecyclerView

    private lateinit var adapter: ExploreAdapter
    /**
     * Kept across view recreation so the previous wrapper can be destroyed when a new view builds
     * its own, and again in onDestroy.
     */
    private var moPubAdapter: MoPubRecyclerAdapter? = null
    /**
     * Replaced in onCreate from AdsPreferences when a context exists, and read when the view is
     * built.
     */
    private var hasAds: Boolean = true

    /**
     * On confirm, the filters are reset and the list is cleared. A new source is then built from
     * the saved id, and setting mangaSource fires its observer, which fetches.
     */
    private fun showSourceDialog() {
        sourcePreferences.showSourceDialog(View.OnClickListener {
            filterPreferences.clearSelection()
            // With mangas null, the mangaSource observer shows loading. The mangas observer
            // ignores null, so the adapter keeps the old list until new data arrives.
            exploreViewModel.mangas.value = null
            exploreViewModel.mangaSource.value = MangaSource.MangaSourceFactory.instance.create(sourcePreferences.sourceId)
            recyclerView.scrollToPosition(0)
        })
    }

    private fun showFilterDialog() {
        // The filter dialog opens only once a source exists, and it offers that source's sorts
        // and genres.
        exploreViewModel.mangaSource.value?.let {
            filterPreferences.showFilterDialog(it.sortOptions, it.genreOptions, it.supportsSearch(), View.OnClickListener {
                // The source is read again at confirm time, and the chosen sort index and tags are
                // written into it. applySourceState then refetches in the default mode.
                exploreViewModel.mangaSource.value?.let { source ->
                    source.setSortIndex(filterPreferences.sortSelection)
                    source.setSelectedIds(filterPreferences.selectedTags)
                    exploreViewModel.applySourceState(MangaSource.Mode.DEFAULT)
                }
            })
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.layout_recycler, container, false)
        recyclerView = view.findViewById(R.id.recycler)
        // Three columns; the span lookup below depends on this count to let ads fill a row.
        recyclerView.layoutManager = GridLayoutManager(context!!, 3)
        adapter = ExploreAdapter()
        if (hasAds) {
            val moPubPositioning = MoPubNativeAdPositioning
                .clientPositioning()
                .enableRepeatingPositions(ExploreAdapter.AD_EVERY_ITEM_NUM)
            val moPubRecyclerAdapter = MoPubRecyclerAdapter(activity!!, adapter, moPubPositioning)
            adapter.moPubAdapter = moPubRecyclerAdapter
            val layoutManager = recyclerView.layoutManager as GridLayoutManager
            // Ads take the whole row of the grid
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // For example, an ad position returns 3 and takes the full row, while a manga
                // returns 1, so three manga share a row.
                override fun getSpanSize(position: Int): Int {
                    return when {
                        moPubRecyclerAdapter.isAd(position) -> 3
                        else -> 1
                    }
                }
            }
            // Maps the ad layout's view ids to the native ad's image, icon, title, text and
            // privacy icon.
            val moPubViewBinder = ViewBinder.Builder(R.layout.adapter_explore_ads_item)
                .mainImageId(R.id.native_ad_main_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                .build()
            moPubRecyclerAdapter.registerAdRenderer(MoPubStaticNativeAdRenderer(moPubViewBinder))
            // The recycler gets the wrapper, which inserts ad slots and passes manga positions
            // through to adapter.
            recyclerView.adapter = moPubRecyclerAdapter
            // A recreated view replaces the previous view's ad adapter, which is released here
            moPubAdapter?.destroy()
            moPubAdapter = moPubRecyclerAdapter

            Networking.getRequestQueue(activity!!)
            // With ads on, the first manga fetch is held back until the SDK reports
            // initialization, and ads are requested just before it.
            MoPub.initializeSdk(activity!!, SdkConfiguration.Builder(getString(R.string.mopub_explore_ad_unit)).build(), object : SdkInitializationListener {
                override fun onInitializationFinished() {
                    moPubRecyclerAdapter.loadAds(getString(R.string.mopub_explore_ad_unit))
                    exploreViewModel.loadMangas()
                }
            })
        } else {
            recyclerView.adapter = adapter
            // Without ads, the first fetch starts right away.
            exploreViewModel.loadMangas()
        }
        recyclerView.addOnScrollListener(object : EndlessScrollListener() {
            // Each time the listener signals the end of the list is near, the next page is
            // requested.
            override fun onLoadMore() {
                exploreViewModel.loadMangas()
            }
        })
        val navController = NavHostFragment.findNavController(this@ExploreFragment)
        // A tapped manga opens the detail destination, with the current source id and the manga's
        // detail link in the bundle.
        adapter.listener = object : DataCallback {
            override fun onResult(data: Manga) {
                val bundle = Bundle()
                bundle.putInt("manga_source", sourcePreferences.sourceId)
                bundle.putString("details_link", data.detailLink)
                navController.navigate(R.id.detail, bundle)
            }
        }
        exploreViewModel.mangas.observe(viewLifecycleOwner, Observer<ArrayList<Manga>> { mangas ->
            mangas?.let {
                // The adapter gets its own copy of the list. An empty result shows the empty
                // message instead of the grid.
                adapter.items = ArrayList(it)
                adapter.notifyDataSetChanged()
                setLoadingState(if (it.isEmpty()) LoadState.NO_DATA else LoadState.DONE)
            }
        })
        // Any non-null error switches to the failed state, from which onRetry fetches again.
        exploreViewModel.errors.observe(viewLifecycleOwner, Observer<Exception> {
            it?.let {
                setLoadingState(LoadState.FAILED)
            }
        })
        // This fires once with the source set in onCreate as soon as the view is active, and
        // again after every source change. Each time it fetches, and it shows loading unless a
        // list is loaded already, as when the view is recreated (the list is then shown).
        exploreViewModel.mangaSource.observe(viewLifecycleOwner, Observer<MangaSource> {
            if (exploreViewModel.mangas.value == null) setLoadingState(LoadState.LOADING)
            exploreViewModel.loadMangas()
        })
        return view
    }

    override fun onRetry() {
        // Shows loading first, since the failed state stays until new data or another error
        // arrives.
        setLoadingState(LoadState.LOADING)
        exploreViewModel.loadMangas()
    }

    override fun getEmptyMessage(): String {
        return getString(R.string.no_data_explore)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Scoped to this fragment, so the view model and its LiveData outlive view recreation.
        // This lets a recreated view reuse the loaded list.
        exploreViewModel = ViewModelProviders.of(this).get(ExploreViewModel::class.java)
        // Preferences, the first source and the ads flag are set only when a context is available
        // here.
        context?.let {
            sourcePreferences = SourcePreferences(it)
            filterPreferences = FilterDialog(it)
            exploreViewModel.mangaSource.value = MangaSource.MangaSourceFactory.instance.create(sourcePreferences.sourceId)
            hasAds = AdsPreferences(it).isAdsEnabled()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.explore_menu, menu)
        val searchMenuItem = menu.findItem(R.id.search)
        val searchView = searchMenuItem.actionView as SearchView
        exploreViewModel.mangaSource.value?.let {
            if (it.mode == MangaSource.Mode.SEARCH) {
                // This is posted so the expand runs after the menu has been built. It restores the
                // search view in search mode, with the source's searchQuery as its text.
                Handler().post {
                    searchView.isIconified = false
                    searchMenuItem.expandActionView()
                    searchView.setQuery(it.searchQuery, false)
                    searchView.clearFocus()
                }
            }
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // A submitted query starts a search in the view model, and the grid jumps to the
                // top for the new results.
                exploreViewModel.search(query)
                recyclerView.scrollToPosition(0)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Returning false leaves text changes to the SearchView, so only a submit triggers
                // a search.
                return false
            }

        })

        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Closing search shows loading and returns the source to its default mode, which
                // refetches the list.
                setLoadingState(LoadState.LOADING)
                exploreViewModel.applySourceState(MangaSource.Mode.DEFAULT)
                return true
            }
        })
    }

    override fun onDestroy() {
        // Releases the last ad wrapper when the fragment itself goes away.
        moPubAdapter?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.source -> showSourceDialog()
            R.id.filters -> showFilterDialog()
        }
        // Every item is reported handled, including ids other than source and filters.
        return true
    }

}

/*
 * Runs the manga reader screen, showing a list of pages in a snapping RecyclerView, showing or
 * hiding the toolbar and bottom panel on tap, and tracking the reading position in a progress bar.
 * MangaReaderViewModel supplies the manga, chapter, page list and errors through LiveData observed
 * here, and onCreate starts a chapter or folder load from the intent extras only when no chapter
 * is held yet. ReadingPreferences choose the scroll direction and chapter-button order, and
 * TintPreferences an overlay color; each preference dialog gets a callback that rebuilds the
 * layout or overlay. When ads are enabled the page adapter is wrapped in a MoPub adapter, so
 * progress counting maps positions back past ad slots. Cached Fresco images of the shown pages are
 * evicted whenever a new page list arrives and on destroy.
 */
package com.jalvivel.mangaleaf.ui.activity.manga

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.facebook.drawee.backends.pipeline.Fresco
import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.fresco.FrescoImageLoader
import com.jalvivel.mangaleaf.model.settings.AdsPreferences
import com.jalvivel.mangaleaf.model.settings.ReadingPreferences
import com.jalvivel.mangaleaf.model.settings.TintPreferences
import com.jalvivel.mangaleaf.ui.view.MangaRecyclerView
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.ViewBinder
import com.mopub.network.Networking
import kotlin.math.max
import me.zhanghai.android.systemuihelper.SystemUiHelper
import ua.sytor.mangareader.R

class MangaActivity : AppCompatActivity() {

    private lateinit var viewModel: MangaReaderViewModel
    private lateinit var recyclerView: MangaRecyclerView
    /**
     * Non-null only when ads are enabled; the progress listener uses it to skip ad positions and
     * map positions back to pages, and onDestroy releases it.
     */
    private var moPubAdapter: MoPubRecyclerAdapter? = null
    private lateinit var mangaAdapter: MangaPageAdapter
    private lateinit var bottomLayout: View
    private lateinit var pageProgressBar: ProgressBar
    private lateinit var pageProgressTextView: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var recyclerContainer: FrameLayout

    private lateinit var systemUiHelper: SystemUiHelper
    private lateinit var readingPreferences: ReadingPreferences
    private lateinit var tintPreferences: TintPreferences

    /**
     * Read once from AdsPreferences in onCreate; it decides whether the RecyclerView gets the
     * MoPub wrapper or the plain page adapter.
     */
    private var adsEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manga)

        recyclerView = findViewById(R.id.recycler)
        bottomLayout = findViewById(R.id.bottom_panel)
        pageProgressBar = findViewById(R.id.chapter_progress)
        pageProgressTextView = findViewById(R.id.chapter_progress_text)
        recyclerContainer = findViewById(R.id.recycler_container)

        // Init toolbar
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The lambda reads systemUiHelper only when tapped, so it only needs to be assigned before
        // the first tap, which the next lines do.
        recyclerView.setOnClickListener { systemUiHelper.toggle() }

        // Initialize system UI controller
        val uiVisibilityCallback = ToolbarVisibilityListener()
        // Sticky immersive mode; every visibility change goes to ToolbarVisibilityListener, and
        // show() starts the screen with the bars visible.
        systemUiHelper = SystemUiHelper(this, SystemUiHelper.LEVEL_IMMERSIVE, SystemUiHelper.FLAG_IMMERSIVE_STICKY, uiVisibilityCallback)
        systemUiHelper.show()

        readingPreferences = ReadingPreferences(this)
        // Runs before the viewModel exists; the chapter-button listeners it installs read
        // viewModel only when clicked, and with no layout manager yet the start position is 0.
        setupRecyclerLayout()

        tintPreferences = TintPreferences(this)
        applyTintOverlay()

        // Each dialog receives a callback that reapplies its own setting, so the overlay or layout
        // can be rebuilt without recreating the activity.
        findViewById<ImageButton>(R.id.tint_pref_button).setOnClickListener { button ->
            tintPreferences.showTintDialog(View.OnClickListener { applyTintOverlay() })
        }
        findViewById<ImageButton>(R.id.read_pref_button).setOnClickListener { button ->
            readingPreferences.showReadingDialog(View.OnClickListener { setupRecyclerLayout() })
        }

        // Must be initialized before the pages observer calls BigImageViewer.prefetch.
        BigImageViewer.initialize(FrescoImageLoader.with(applicationContext))
        mangaAdapter = MangaPageAdapter()
        // Makes scrolling settle on a single item at a time, like a pager.
        PagerSnapHelper().attachToRecyclerView(recyclerView)

        viewModel = ViewModelProviders.of(this).get(MangaReaderViewModel::class.java)
        // The toolbar title comes from mangaLiveData and the subtitle from chapterLiveData; a null
        // value leaves the previous text in place.
        viewModel.mangaLiveData.observe(this, Observer { manga ->
            if (manga != null) {
                toolbar.title = manga.title
            }
        })
        viewModel.chapterLiveData.observe(this, Observer { chapter ->
            if (chapter != null) {
                toolbar.subtitle = chapter.title
            }
        })

        val scrollProgressListener = ScrollProgressListener()
        val pagesLoadingLayout = findViewById<View>(R.id.pages_loading_layout)

        // evictPageImages runs first because mangaAdapter.pages still holds the previous list at
        // that moment; a null or empty list then shows the loading layout and clears the adapter.
        viewModel.pagesLiveData.observe(this, Observer { pages ->
            evictPageImages()
            when {
                pages.isNullOrEmpty() -> {
                    pagesLoadingLayout.visibility = View.VISIBLE
                    mangaAdapter.pages = null
                    mangaAdapter.notifyDataSetChanged()
                }
                else -> {
                    // Jumps back to the first page only when the new list is not equal to the
                    // shown one, so a re-delivered equal list keeps the reading position.
                    if (mangaAdapter.pages != pages) recyclerView.scrollToPosition(0)

                    mangaAdapter.pages = pages
                    mangaAdapter.notifyDataSetChanged()
                    pagesLoadingLayout.visibility = View.GONE
                    // Update page progress bar
                    scrollProgressListener.updatePageProgress(recyclerView, true)

                    // Only pages without a local file are prefetched by their image URI; pages
                    // with a file path are skipped.
                    pages.forEach { page ->
                        val filePath = page.file
                        if (filePath.isNullOrEmpty()) {
                            BigImageViewer.prefetch(Uri.parse(page.image))
                        }
                    }
                }
            }
        })
        // Hides the loading layout so it does not stay visible after a failed load; the stack
        // trace is printed only for a non-null error.
        viewModel.errorLiveData.observe(this, Observer { error ->
            pagesLoadingLayout.visibility = View.GONE
            Toast.makeText(this@MangaActivity, "Exception", Toast.LENGTH_SHORT).show()
            error?.printStackTrace()
        })

        // The ViewModel from ViewModelProviders is kept across recreation, so a retained one that
        // already holds a chapter is not asked to load again.
        if (viewModel.chapterLiveData.value == null) {
            // Missing extras give -1, which matches neither branch, so nothing is loaded; mode 1
            // without a local_path also loads nothing.
            val mode = intent.extras?.getInt("mode") ?: -1
            when (mode) {
                0 -> intent.extras?.apply {
                    viewModel.loadChapter(getLong("chapter_id"))
                }
                1 -> intent.extras?.apply {
                    val localPath = getString("local_path")
                    if (localPath != null) viewModel.loadFolder(localPath)
                }
            }
        }

        adsEnabled = AdsPreferences(this).isAdsEnabled

        if (adsEnabled) {
            // Create the desired MoPubAdPositioning response object and provide it to the adapter.
            val adPositioning = MoPubNativeAdPositioning.MoPubClientPositioning()
                    .enableRepeatingPositions(5)
            // Wraps mangaAdapter, so adapter positions seen by the layout manager include ad slots
            // alongside pages.
            val _moPubAdapter = MoPubRecyclerAdapter(this, mangaAdapter, adPositioning)
            moPubAdapter = _moPubAdapter
            val adViewBinder = ViewBinder.Builder(R.layout.adapter_manga_ads_item)
                    .mainImageId(R.id.native_ad_main_image)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .textId(R.id.native_ad_text)
                    .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                    .build()
            _moPubAdapter.registerAdRenderer(MoPubStaticNativeAdRenderer(adViewBinder))
            recyclerView.adapter = _moPubAdapter

            Networking.getRequestQueue(this)
            // Ads are loaded once the SDK has finished initializing
            val sdkConfig = SdkConfiguration.Builder(getString(R.string.mopub_reader_ad_unit)).build()
            // Ads are requested inside the callback so loadAds is not called before the SDK
            // reports it has finished initializing.
            MoPub.initializeSdk(this, sdkConfig, object : SdkInitializationListener {
                override fun onInitializationFinished() {
                    _moPubAdapter.loadAds(getString(R.string.mopub_reader_ad_unit))
                }
            })
        } else {
            // Without ads the page adapter is used directly and moPubAdapter stays null.
            recyclerView.adapter = mangaAdapter
        }

        // Setup scroll progress updater
        recyclerView.addOnScrollListener(scrollProgressListener)
    }

    /**
     * Releases the ad adapter and evicts the current pages' images before the activity is torn
     * down.
     */
    override fun onDestroy() {
        moPubAdapter?.destroy()
        evictPageImages()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Both bars fade over 500 ms; the toolbar slides up by its bottom coordinate (its full height
     * when it sits at the top of its parent) and the bottom panel slides down by its own top
     * coordinate.
     */
    private inner class ToolbarVisibilityListener : SystemUiHelper.OnVisibilityChangeListener {
        private val animationDuration: Long = 500

        override fun onVisibilityChange(visible: Boolean) {
            if (visible) {
                toolbar.animate()
                        .alpha(1F)
                        .translationY(0F)
                        .setDuration(animationDuration)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .start()
                bottomLayout.animate()
                        .alpha(1F)
                        .translationY(0F)
                        .setDuration(animationDuration)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .start()
            } else {
                toolbar.animate()
                        .alpha(0F)
                        .translationY(-toolbar.bottom.toFloat())
                        .setDuration(animationDuration)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .start()
                bottomLayout.animate()
                        .alpha(0F)
                        .translationY(bottomLayout.top.toFloat())
                        .setDuration(animationDuration)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .start()
            }
        }
    }

    private inner class ScrollProgressListener : RecyclerView.OnScrollListener() {

        /**
         * Progress is recomputed only once scrolling settles, not on every scrolled frame.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                this.updatePageProgress(recyclerView, false)
            }
        }

        /**
         * With includeCurrent false a position of NO_POSITION returns early; with true it is
         * clamped to 0 and counted as the first page.
         */
        fun updatePageProgress(recyclerView: RecyclerView, includeCurrent: Boolean) {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val pages = mangaAdapter.pages
                val pagesCount = pages?.size ?: 0
                val lastVisiblePosition = layoutManager
                        .findLastVisibleItemPosition()
                        .let { position ->
                            if (includeCurrent) {
                                max(0, position)
                            } else {
                                position
                            }
                        }
                // Nothing is shown when no item is visible or the page list is null or empty.
                if (lastVisiblePosition == RecyclerView.NO_POSITION || pagesCount == 0) return

                val moPubAdapter = moPubAdapter
                val current = if (moPubAdapter != null) {
                    // Ad items do not count as pages
                    if (moPubAdapter.isAd(lastVisiblePosition)) return
                    // getOriginalPosition gives the zero-based page index; if it returns 4 with 20
                    // pages, the text reads "5/20".
                    moPubAdapter.getOriginalPosition(lastVisiblePosition) + 1
                } else {
                    lastVisiblePosition + 1
                }

                pageProgressBar.max = pagesCount
                pageProgressBar.progress = current
                pageProgressTextView.text = "$current/$pagesCount"

            }
        }
    }

    /**
     * Replaces the layout manager from the current preferences while keeping the first visible
     * position, and reinstalls the chapter-button listeners to match.
     */
    private fun setupRecyclerLayout() {
        // The cast holds because this method only ever installs LinearLayoutManager instances.
        val currentPosition = if (recyclerView.layoutManager != null) {
            (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        } else {
            0
        }
        val layoutType = readingPreferences.layoutType
        // Horizontal layouts are reversed for every scroll type except 717
        val inverted = readingPreferences.scrollType != 717

        // Layout type 717 scrolls vertically
        val layoutManager = when (layoutType) {
            717 -> LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            else -> LinearLayoutManager(this, RecyclerView.HORIZONTAL, inverted)
        }

        // Swap the chapter buttons when layout and scroll type are both 356
        val reverse = layoutType == 356 &&
                readingPreferences.scrollType == 356
        // Listeners are replaced on every call so they follow the current preferences; with
        // reverse the right button goes to the previous chapter and the left to the next,
        // otherwise the opposite, and a false result from the viewModel shows a toast.
        findViewById<ImageButton>(R.id.right_chapter_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (reverse) {
                    if (!viewModel.previousChapter()) Toast.makeText(this@MangaActivity, R.string.no_prev_chap, Toast.LENGTH_SHORT).show()
                } else if (!viewModel.nextChapter()) {
                    Toast.makeText(this@MangaActivity, R.string.no_next_chap, Toast.LENGTH_SHORT).show()
                }
            }
        })
        findViewById<ImageButton>(R.id.left_chapter_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (reverse) {
                    if (!viewModel.nextChapter()) Toast.makeText(this@MangaActivity, R.string.no_next_chap, Toast.LENGTH_SHORT).show()
                } else if (!viewModel.previousChapter()) {
                    Toast.makeText(this@MangaActivity, R.string.no_prev_chap, Toast.LENGTH_SHORT).show()
                }
            }
        })

        // The old position was read before this swap, so scrollToPosition restores it in the new
        // orientation.
        recyclerView.layoutManager = layoutManager
        recyclerContainer.setBackgroundColor(readingPreferences.backgroundColor)
        recyclerView.scrollToPosition(currentPosition)
    }

    private fun applyTintOverlay() {
        // The ColorDrawable is drawn as a foreground over the whole container, pages included;
        // null removes any earlier overlay.
        recyclerContainer.foreground = when (tintPreferences.isEnabled) {
            true -> ColorDrawable(tintPreferences.tintWithIntensity)
            else -> null
        }
    }

    /**
     * Works from the adapter's current list, so it must run before that list is replaced; pages
     * with a null or empty image string are skipped.
     */
    private fun evictPageImages() {
        val imagePipeline = Fresco.getImagePipeline()
        mangaAdapter.pages?.forEach {
            val uriString = it.image
            if (!uriString.isNullOrEmpty()) imagePipeline.evictFromCache(Uri.parse(uriString))
        }
    }

    companion object
}

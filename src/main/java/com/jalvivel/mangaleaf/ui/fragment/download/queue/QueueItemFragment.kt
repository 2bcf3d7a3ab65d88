/*
 * Shows the chapters of one manga in a list and lets the user select chapters and send them to
 * DownloadService to be added or removed. createContentView reads the manga id from the arguments
 * and asks QueueViewModel to load it. Its observer sets the action bar title and fills the
 * adapter. The adapter's selectedCount drives a contextual action mode whose callbacks are this
 * fragment. A click on an action item packs the selected ids into an Intent.
 */
package com.jalvivel.mangaleaf.ui.fragment.download.queue

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvivel.mangaleaf.ui.fragment.BaseFragment
import com.jalvivel.mangaleaf.ui.fragment.download.DownloadService
import com.jalvivel.mangaleaf.utils.LoadState
import ua.sytor.mangareader.R

class QueueItemFragment : BaseFragment(), ActionMode.Callback {

    // Set when the action mode is destroyed, so the next selection starts a new one
    private var actionModeActive = false

    private var mangaId: Long = 0
    private lateinit var adapter: QueueAdapter

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.layout_recycler, container, false)
        val arguments = arguments
        // Without arguments the inflated view is returned bare, with no adapter or observers set
        // up.
        if (arguments != null) {
            mangaId = arguments.getLong("mangaIdKey")
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
            recyclerView.layoutManager = LinearLayoutManager(context)
            adapter = QueueAdapter(context)
            recyclerView.adapter = adapter
            val viewModel = ViewModelProviders.of(this)
                .get(QueueViewModel::class.java)
            viewModel.mangaWithChapters.observe(this, Observer { manga ->
                if (manga != null) {
                    (activity as AppCompatActivity).supportActionBar?.title = manga.title
                }
                // The adapter contents are replaced, and loading is marked done, only when a
                // chapter list arrives.
                manga?.chapters?.let {
                    adapter.chapters.clear()
                    adapter.chapters.addAll(it)
                    adapter.notifyDataSetChanged()
                    setLoadingState(LoadState.DONE)
                }
            })
            viewModel.loadChapters(mangaId)
            // This local is captured by the observer below, so it keeps the current mode across
            // emissions.
            var actionMode: ActionMode? = null

            adapter.selectedCount.observe(this, Observer {
                it?.let {
                    if (it == 0) {
                        // Finishing the mode calls onDestroyActionMode, which clears the
                        // selection.
                        actionMode?.finish()
                    } else {
                        // A mode is started only when none exists or the last one was destroyed.
                        // Selecting one chapter starts a mode titled "1 selected". A second
                        // selection only retitles it "2 selected".
                        if (actionMode == null || actionModeActive) {
                            actionModeActive = false
                            actionMode = (activity as AppCompatActivity).startSupportActionMode(this)
                        }
                        actionMode?.title = "$it selected"
                    }
                }
            })
        }
        return view
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        adapter.clearSelection()
        actionModeActive = true
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mode?.menuInflater?.inflate(R.menu.chapter_download_menu, menu)
        return true
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        // The selected ids are copied into a LongArray in iteration order, as the Bundle needs.
        val idsArray = LongArray(adapter.selectedIds.size)
        var i = 0
        for (id in adapter.selectedIds) {
            idsArray[i] = id
            ++i
        }
        val intent = Intent(context, DownloadService::class.java)
        val bundle = Bundle()
        bundle.putLongArray("chapters_array", idsArray)
        intent.putExtras(bundle)
        intent.putExtra("manga_id", mangaId)
        // The same Intent serves both actions; only the task extra differs.
        when (item?.itemId) {
            R.id.download -> {
                intent.putExtra("task", DownloadService.Action.ADD_CHAPTERS)
            }
            R.id.delete -> {
                intent.putExtra("task", DownloadService.Action.REMOVE_CHAPTERS)
            }
        }
        activity?.startService(intent)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is needed for onOptionsItemSelected to receive menu clicks.
        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any options item, such as up navigation, pops the back stack.
        fragmentManager?.popBackStack()
        return true
    }


    companion object
}

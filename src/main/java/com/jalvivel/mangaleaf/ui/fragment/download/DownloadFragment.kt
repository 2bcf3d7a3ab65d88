/*
 * Shows two manga lists: items being downloaded, fed by a bound DownloadService, and items already
 * downloaded, fed by DownloadViewModel. onCreateView builds both RecyclerViews and starts the
 * view-model load. onStart binds the service and onStop unbinds it, and each new connection
 * attaches observers to the service's state and queue LiveData. Those observers switch the single
 * toolbar action item between hidden, pause icon and play icon, and selecting the item sends a
 * TOGGLE_PAUSE command to the service.
 */
package com.jalvivel.mangaleaf.ui.fragment.download

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvivel.mangaleaf.model.db.entities.Manga
import com.jalvivel.mangaleaf.utils.DataCallback
import ua.sytor.mangareader.R

class DownloadFragment : Fragment(), ServiceConnection {

    private lateinit var rootView : View

    private lateinit var downloadingRecycler : RecyclerView
    private lateinit var downloadingAdapter : DownloadingAdapter

    private lateinit var downloadedRecycler : RecyclerView
    private lateinit var downloadedAdapter : DownloadedAdapter

    /**
     * Assigned only in onCreateOptionsMenu, and the service observers change its visibility and
     * icon through this reference.
     */
    private lateinit var actionMenuItem : MenuItem

    /**
     * Passes only the manga id, under "mangaIdKey", so the queue destination must read that same
     * key.
     */
    class QueueItemOpener(private val navController: NavController) : DataCallback {
        override fun onResult(manga: Manga) {
            val bundle : Bundle = Bundle()
            bundle.putLong("mangaIdKey", manga.id)
            navController.navigate(R.id.queue_fragment, bundle)
        }
    }

    /**
     * Passes the source and detail link instead of the id, so the detail screen identifies the
     * manga by these two values.
     */
    class DetailOpener(private val navController: NavController) : DataCallback {
        override fun onResult(manga: Manga) {
            val bundle : Bundle = Bundle()
            bundle.putInt("manga_source", manga.source)
            bundle.putString("details_link", manga.detailLink)
            navController.navigate(R.id.detail, bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and actionMenuItem stays unassigned.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.download_menu, menu)
        actionMenuItem = menu.findItem(R.id.action)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_download, container, false)

        // Scoped to the fragment, so the view model and its downloaded list outlive a recreated
        // view.
        val viewModel : DownloadViewModel = ViewModelProviders.of(this).get(DownloadViewModel::class.java)

        downloadingRecycler = rootView.findViewById(R.id.downloading_recycler)
        downloadingAdapter = DownloadingAdapter()
        downloadingAdapter.listener = QueueItemOpener(NavHostFragment.findNavController(this))
        // Lays the download queue out as a horizontal strip, while the downloaded list below uses
        // the default vertical layout.
        downloadingRecycler.layoutManager = LinearLayoutManager(
                downloadingRecycler.context, LinearLayoutManager.HORIZONTAL, false)
        downloadingRecycler.adapter = downloadingAdapter

        downloadedRecycler = rootView.findViewById(R.id.downloaded_recycler)
        downloadedAdapter = DownloadedAdapter()
        downloadedAdapter.listener = DetailOpener(NavHostFragment.findNavController(this))
        downloadedRecycler.layoutManager = LinearLayoutManager(downloadedRecycler.context)
        downloadedRecycler.adapter = downloadedAdapter

        val downloadedObserver : Observer<ArrayList<Manga>> = Observer {
            list -> run {
                // The progress bar is hidden on the first emission, even when that emission is
                // null.
                rootView.findViewById<View>(R.id.downloaded_progress).visibility = View.GONE
                // A null emission leaves the adapter and the empty text unchanged.
                if (list != null) {
                    downloadedAdapter.mangaList = list
                    downloadedAdapter.notifyDataSetChanged()
                    if (list.isEmpty()) {
                        rootView.findViewById<View>(R.id.downloaded_empty_text).visibility = View.VISIBLE
                    } else {
                        rootView.findViewById<View>(R.id.downloaded_empty_text).visibility = View.GONE
                        downloadedRecycler.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Tied to viewLifecycleOwner so that no updates reach a destroyed view's rootView.
        viewModel.getDownloadedMangas().observe(viewLifecycleOwner, downloadedObserver)

        // isNullOrEmpty covers both a missing list and an empty one, and in either case the load
        // is started.
        if (downloadedAdapter.mangaList.isNullOrEmpty()) {
            viewModel.loadDownloadedMangas()
        }

        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action -> {
                activity?.let {
                    // The service reads the "task" extra, and the resulting state change comes
                    // back through the downloadState observer, which swaps the icon.
                    val downloadIntent = Intent(context, DownloadService::class.java)
                    downloadIntent.putExtra("task", DownloadService.Action.TOGGLE_PAUSE)
                    it.startService(downloadIntent)
                }
                // The click counts as handled even when no activity is attached and nothing is
                // sent.
                true
            }
            else -> false
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the bindService call in onStart, so every start/stop cycle produces a fresh
        // connection.
        activity?.unbindService(this)
    }

    override fun onResume() {
        super.onResume()
        // The cast assumes the host activity is an AppCompatActivity.
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar?.title = getString(R.string.download)
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        Log.d("MangaReader", "Downloading Service connected")
        // The binder is the service's own ServiceBinder, which gives a direct reference to the
        // service object.
        val downloadService = (service as DownloadService.ServiceBinder).getService()
        // A rebind after onStop connects again: the previous connection's observers are dropped.
        downloadService.downloadState.removeObservers(this)
        downloadService.mangaQueue.removeObservers(this)
        // These observers use the fragment itself as owner, not viewLifecycleOwner, so they are
        // removed only at the next connection or when the fragment is destroyed.
        downloadService.downloadState.observe(this, Observer {
            // While the service reports itself paused, state emissions are ignored and the icon
            // keeps its last value.
            if (downloadService.isPaused) return@Observer
            when(it) {
                DownloadService.DownloadState.EMPTY -> {
                    actionMenuItem.isVisible = false
                }
                DownloadService.DownloadState.DOWNLOADING -> {
                    actionMenuItem.isVisible = true
                    actionMenuItem.setIcon(R.drawable.ic_pause_white_24dp)
                }
                DownloadService.DownloadState.PAUSED -> {
                    actionMenuItem.isVisible = true
                    actionMenuItem.setIcon(R.drawable.ic_play_arrow_white_24dp)
                }
            }
            // Asks the activity to redraw the options menu after the item changes.
            activity?.invalidateOptionsMenu()
        })
        downloadService.mangaQueue.observe(this, Observer {
            rootView.findViewById<View>(R.id.downloading_progress).visibility = View.GONE
            if (it.isEmpty()) {
                rootView.findViewById<TextView>(R.id.downloading_empty_text).visibility = View.VISIBLE
                downloadingRecycler.visibility = View.GONE
                // An empty queue hides the action, because there is nothing to pause or resume.
                actionMenuItem.isVisible = false
            } else {
                rootView.findViewById<TextView>(R.id.downloading_empty_text).visibility = View.GONE
                actionMenuItem.isVisible = true
                downloadingAdapter.mangaList = it
                downloadingAdapter.notifyDataSetChanged()
                downloadingRecycler.visibility = View.VISIBLE
            }
            activity?.invalidateOptionsMenu()
        })
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Log.d("MangaReader", "Downloading Service disconnected")
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(context, DownloadService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running, and onServiceConnected
        // arrives later, not within this call.
        activity?.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }
}

/*
 * Wraps every subclass's content view in a shared layout that also holds error, loading and
 * no-data panels, and switches between them with setLoadingState. onCreateView is final: it
 * inflates the base layout, adds the subclass view under the container id, fills in the empty
 * message and starts in the loading state. The reload button shows loading again and calls
 * onRetry, which subclasses override to restart their work. setLoadingState reads root, so it
 * works only after onCreateView has run.
 */
package com.jalvivel.mangaleaf.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalvivel.mangaleaf.utils.LoadState
import ua.sytor.mangareader.R

abstract class BaseFragment : Fragment() {
    private lateinit var root: ViewGroup

    /**
     * At most one flag is set; NO_DATA shows the content container together with the no-data
     * panel, and any other state hides all four.
     */
    protected fun setLoadingState(loadingState: LoadState) {
        var error = false
        var loading = false
        var container = false
        var noData = false

        when (loadingState) {
            LoadState.DONE -> container = true
            LoadState.LOADING -> loading = true
            LoadState.FAILED -> error = true
            LoadState.NO_DATA -> noData = true
            else -> {
            }
        }

        findElementById(R.id.error_layout)?.visibility = if (error) View.VISIBLE else View.GONE
        findElementById(R.id.loading_layout)?.visibility = if (loading) View.VISIBLE else View.GONE
        findElementById(R.id.container)?.visibility = if (container || noData) View.VISIBLE else View.GONE
        findElementById(R.id.no_data_layout)?.visibility = if (noData) View.VISIBLE else View.GONE
    }

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View

    open fun onRetry() {
    }

    open fun getEmptyMessage(): String = getString(R.string.no_data)

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_base, container, false) as ViewGroup

        val view = createContentView(inflater, container)
        // Overwrites whatever id the subclass gave its view, so setLoadingState can find it as
        // R.id.container.
        view.id = R.id.container
        root.addView(view)

        // getEmptyMessage is read once here, so later changes to its result are not shown.
        root.findViewById<TextView>(R.id.no_data_text).text = getEmptyMessage()

        setLoadingState(LoadState.LOADING)

        // The safe call lets a layout without a reload button skip wiring the listener.
        root.findViewById<Button>(R.id.reload_button)?.setOnClickListener {
            setLoadingState(LoadState.LOADING)
            onRetry()
        }

        return root
    }

    /**
     * Returns null when the id is absent, and the callers' safe calls then skip that panel.
     */
    private fun findElementById(id: Int) = root.findViewById<View>(id)
}

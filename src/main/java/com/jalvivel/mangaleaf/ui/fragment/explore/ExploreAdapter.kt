/*
 * Shows a list of Manga as grid cells with a title and a cover loaded through GlideUtils, and
 * clears the cover load when a cell is recycled. The fragment fills items, listener and, when ads
 * are on, moPubAdapter. In that case this adapter sits inside the MoPub wrapper. The wrapper binds
 * it with manga positions, but clicks report wrapper positions, so onClick maps them back before
 * reading items and passing the Manga to the listener.
 */
package com.jalvivel.mangaleaf.ui.fragment.explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvivel.mangaleaf.model.db.entities.Manga
import com.jalvivel.mangaleaf.utils.DataCallback
import com.jalvivel.mangaleaf.utils.GlideUtils
import com.mopub.nativeads.MoPubRecyclerAdapter
import ua.sytor.mangareader.R

class ExploreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The fragment passes this to enableRepeatingPositions as the spacing between repeated ad
         * slots.
         */
        const val AD_EVERY_ITEM_NUM: Int = 31
    }

    /**
     * Every element is cast to Manga on bind and on click; while null, the count is 0.
     */
    var items: ArrayList<Any>? = null
    var listener: DataCallback? = null
    /**
     * Set only when the grid is wrapped for ads; while null, clicks use the holder's own position.
     */
    var moPubAdapter: MoPubRecyclerAdapter? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The wrapper calls this with manga positions, so items can be read directly here.
        val manga = items?.get(position) as Manga
        (holder as ExploreViewHolder).let {
            it.titleView.text = manga.title
            GlideUtils.with(it.itemView.context)
                .loadString(manga.image)
                .applyMangaOptions()
                .into(it.coverView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.adapter_explore_list_item, parent, false)
        return ExploreViewHolder(view)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? ExploreViewHolder)?.let {
            // Clearing cancels a pending cover load so it cannot land in a view that is being
            // reused for another manga.
            GlideUtils.with(it.coverView).clear(it.coverView)
        }
    }

    /**
     * Declared inner so the click handler can read the adapter's items, moPubAdapter and listener.
     */
    inner class ExploreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val coverView: ImageView = itemView.findViewById(R.id.image)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            items?.let {
                // Positions include ad slots when ads are shown
                val position = moPubAdapter?.getOriginalPosition(adapterPosition) ?: adapterPosition
                val item = it[position] as Manga
                listener?.onResult(item)
            }
        }

    }
}

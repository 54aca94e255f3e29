/*
 * Holds the bottom strip's rows in one mutable list. set replaces them all, and add inserts a page
 * before or after them while skipping programmes whose id is already shown. Binding the first or
 * last row reports that channel, so the owner can ask for more and hand the result to add. The
 * selected mark is computed at bind time from playingEpgId, so a change of programme needs a
 * rebind to show.
 */
package tv.melnolia.android.ui.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import tv.melnolia.android.R
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg

/**
 * The player's bottom strip: programmes, each a channel copy whose currentEpg is the programme. The
 * one with [playingEpgId] is marked (selected); showing the first or last item calls [onFirstShown] /
 * [onLastShown].
 */
internal class PlayerBottomAdapter(
    private val playingEpgId: () -> Long?,
    private val onClick: (Epg) -> Unit,
    private val onFirstShown: (Channel) -> Unit,
    private val onLastShown: (Channel) -> Unit
) : RecyclerView.Adapter<PlayerBottomAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = ViewCompat.requireViewById(view, R.id.tv_bottom_item_time)
        val title: TextView = ViewCompat.requireViewById(view, R.id.tv_bottom_item_title)
    }

    private val list = ArrayList<Channel>()
    /**
     * A read-only view of the live list, not a copy; it changes with set and add.
     */
    val items: List<Channel> get() = list

    fun set(channels: List<Channel>) {
        list.clear()
        list.addAll(channels)
        notifyDataSetChanged()
    }

    /** Puts the programmes not shown yet before ([atStart]) or after the others. */
    fun add(channels: List<Channel>, atStart: Boolean) {
        // Deduplicated by programme id: with ids 1 and 2 shown, adding channels with ids 2 and 3
        // inserts only 3; a shown null id also drops every incoming null.
        val shown = list.mapTo(HashSet()) { it.currentEpg?.id }
        val new = channels.filter { it.currentEpg?.id !in shown }
        if (new.isEmpty()) return
        val at = if (atStart) 0 else list.size
        list.addAll(at, new)
        notifyItemRangeInserted(at, new.size)
    }

    fun indexOf(epgId: Long?): Int = list.indexOfFirst { it.currentEpg?.id == epgId }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.player_bottom_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val channel = list[position]
        // A channel without a programme is left unbound and triggers neither callback.
        val epg = channel.currentEpg ?: return
        holder.time.text = epg.formattedTimeRange
        holder.title.text = epg.name
        // Compared on every bind, so the mark is only as fresh as the last bind.
        holder.itemView.isSelected = epg.id == playingEpgId()
        holder.itemView.setOnClickListener { onClick(epg) }
        // Fires on each bind of that row, not once, so callers must tolerate repeats; with a
        // single row both callbacks fire.
        if (position == 0) onFirstShown(channel)
        if (position == list.lastIndex) onLastShown(channel)
    }
}

package tv.melnolia.common.model

import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg

interface Model {
    var currentlyPlayingChannel: Channel?

    /** Keeps the position (seconds into the programme) for resuming it later. */
    fun addRecentlyWatchedLocally(epg: Epg, position: Long)
}

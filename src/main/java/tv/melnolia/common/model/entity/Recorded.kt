package tv.melnolia.common.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A recording of one broadcast; Epg.asRecorded fills it positionally. */
@Entity(tableName = "recorded")
data class Recorded(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    var channelId: Long = 0,
    var id_epg: Long = 0,
    var id_broadcast: Long = 0,
    var id_show: Long? = null,
    var number_series: Long? = null,
    var number_episode: Long? = null,
    var name: String? = null,
    var timestamp_start: Long = 0,
    var timestamp_end: Long = 0,
    var poster: PosterPhoto? = null,
    var description_broadcast: String? = null,
    var locked: Boolean = false,
    var photo: PosterPhoto? = null,
    var name_show: String? = null,
    var name_episode: String? = null,
    var description_show: String? = null,
    var isRecorded: Boolean = false,
    var rating: Int = 0,
    var genre: String? = null,
    var year: String? = null,
    var country: String? = null,
    var isLocal: Boolean = false,
    var recentlyWatchedId: Long = -1
)

/*
 * A channel as stored in Room's channel table, parsed from the API by Moshi and observable for
 * data binding. Beside the stored fields, it carries the programme attached in memory. It also
 * turns the daily lock minutes into an absolute time range. List diffing treats two channels as
 * the same item by id and as unchanged by data-class equality.
 */
package tv.melnolia.common.model.entity

import androidx.databinding.BaseObservable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import java.util.concurrent.TimeUnit
import tv.melnolia.common.model.base.ComparableModel
import tv.melnolia.common.util.dayStart

@Entity(tableName = "channel")
data class Channel(
    @PrimaryKey
    @Json(name = "id")
    var id: Long = 0,

    @Json(name = "name")
    var name: String? = null,

    @Json(name = "logo")
    var logo: String? = null,

    @Json(name = "position")
    var position: Int = 0,

    @Json(name = "radio")
    var radio: Boolean = false,

    @Json(name = "pvr")
    var pvr: Boolean? = false,

    @Json(name = "catchup_length")
    var catchup_length: Int? = 0,

    @Json(name = "timeshift")
    var timeshift: Boolean? = false,

    @Json(name = "locked")
    var locked: Boolean = false,

    /** Daily lock window in minutes after midnight; an end before the start runs past midnight. */
    @Json(name = "lock_from")
    var lock_from: Int? = null,

    @Json(name = "lock_to")
    var lock_to: Int? = null
) : BaseObservable(), ComparableModel<Channel> {

    /**
     * Declared in the body, so it is outside data-class equality and is not persisted.
     */
    @Ignore
    @Transient
    var currentEpg: Epg? = null

    @Ignore
    fun isRadio(): Boolean = radio

    /** The lock window that holds [date] or starts on its day; null without a window. */
    fun getLockRange(date: Long): LongRange? {
        // Either bound missing means no lock window.
        val from = lock_from ?: return null
        val to = lock_to ?: return null
        val day = TimeUnit.DAYS.toMillis(1)
        // Minutes are counted from the local day start of date.
        var start = dayStart(date) + TimeUnit.MINUTES.toMillis(from.toLong())
        var end = dayStart(date) + TimeUnit.MINUTES.toMillis(to.toLong())
        // A window that crosses midnight, with from 1320 and to 360: end moves to 06:00 next day.
        // At 03:00, date is before start, so both shift back a day, to yesterday 22:00 through
        // today 06:00. Equal bounds give a 24-hour window.
        if (end <= start) {
            end += day
            if (date < start) {
                start -= day
                end -= day
            }
        }
        // An inclusive range in milliseconds.
        return start..end
    }

    /**
     * Compares constructor properties only, so a change to currentEpg alone counts as the same
     * content.
     */
    override fun contentSameAs(other: Channel): Boolean = this == other

    /**
     * Identity is the id alone, so a renamed channel is still the same item.
     */
    override fun sameAs(other: Channel): Boolean = id == other.id
}

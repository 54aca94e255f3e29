/*
 * Stores a poster as its URL, and an integer list as comma-joined text, e.g. [3, 7] becomes "3,7"
 * and back. Null stays null both ways. Empty pieces are dropped, so an empty list survives the
 * round trip; a non-numeric piece throws NumberFormatException.
 */
package tv.melnolia.common.data.database

import androidx.room.TypeConverter
import tv.melnolia.common.model.entity.PosterPhoto

class Converters {
    @TypeConverter
    fun fromPoster(poster: PosterPhoto?): String? = poster?.url

    @TypeConverter
    fun toPoster(url: String?): PosterPhoto? = url?.let { PosterPhoto(it) }

    @TypeConverter
    fun fromIds(ids: List<Int>?): String? = ids?.joinToString(",")

    @TypeConverter
    fun toIds(ids: String?): List<Int>? = ids?.split(",")?.filter { it.isNotEmpty() }?.map { it.toInt() }
}

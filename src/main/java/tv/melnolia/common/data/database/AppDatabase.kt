/*
 * Declares the Room database over four entity tables, with Converters for the poster and id-list
 * columns. Room generates the implementation behind each DAO accessor.
 */
package tv.melnolia.common.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.entity.EpgDaySync
import tv.melnolia.common.model.entity.Recorded

/**
 * Version 1 with no exported schema. Changing an entity's columns needs a version bump and a
 * migration or a destructive fallback, or Room fails when the database is opened.
 */
@Database(entities = [Channel::class, Epg::class, EpgDaySync::class, Recorded::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun channelDao(): ChannelDao
    abstract fun countryDao(): CountryDao
    abstract fun dashboardCarouselDao(): DashboardCarouselDao
    abstract fun epgDao(): EpgDao
    abstract fun epgDaySyncDao(): EpgDaySyncDao
    abstract fun epgIdQueryDao(): EpgIdQueryDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun groupChDao(): GroupChDao
    abstract fun groupChannelDao(): GroupChannelDao
    abstract fun periodicRecordDao(): PeriodicRecordDao
    abstract fun recordedDao(): RecordedDao
    abstract fun tagDao(): TagDao
    abstract fun tipDao(): TipDao
}

/*
 * Room DAOs for the local cache. Channels and recordings can be read, upserted and replaced
 * wholesale; programmes are upserted and queried by time window; EpgDaySync rows mark which
 * channel days are already stored.
 */
package tv.melnolia.common.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.model.entity.EpgDaySync
import tv.melnolia.common.model.entity.Recorded

@Dao
interface ChannelDao {
    /**
     * The position column gives the order of the channel list.
     */
    @Query("SELECT * FROM channel ORDER BY position")
    fun getAll(): List<Channel>

    @Query("DELETE FROM channel")
    fun deleteAll()

    /**
     * On a key conflict the stored row is overwritten, so inserting the same channel twice does
     * not throw.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(channels: List<Channel>)

    /**
     * The delete and the insert run in one transaction: readers never see the empty table, and a
     * failed insert rolls back the delete.
     */
    @Transaction
    fun replaceAll(channels: List<Channel>) {
        deleteAll()
        insertAll(channels)
    }
}

@Dao
interface EpgDao {
    /** The channel's programmes overlapping [from, to) (seconds), in order. */
    @Query("SELECT * FROM epg WHERE channel_id = :channelId AND timestamp_end > :from AND timestamp_start < :to ORDER BY timestamp_start")
    fun getForChannel(channelId: Long, from: Long, to: Long): List<Epg>

    /**
     * Overwrites on conflict, so programmes fetched again replace the stored copies.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(epgs: List<Epg>)
}

@Dao
interface EpgDaySyncDao {
    /**
     * A result above zero means that channel's day was already recorded as stored.
     */
    @Query("SELECT COUNT(*) FROM epg_day_sync WHERE channelId = :channelId AND dayStart = :dayStart")
    fun count(channelId: Long, dayStart: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(sync: EpgDaySync)
}

@Dao
interface RecordedDao {
    /**
     * Matches both the programme and the channel, and gives null when there is no row.
     */
    @Query("SELECT * FROM recorded WHERE id_broadcast = :epgId AND channelId = :channelId LIMIT 1")
    fun getRecordedByEpg(epgId: Long, channelId: Long): Recorded?

    @Query("SELECT id_broadcast FROM recorded WHERE channelId = :channelId")
    fun getRecordedEpgIds(channelId: Long): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(recorded: Recorded)

    /**
     * Deletes every matching row; no match is not an error.
     */
    @Query("DELETE FROM recorded WHERE id_broadcast = :epgId AND channelId = :channelId")
    fun deleteByEpg(epgId: Long, channelId: Long)

    @Query("DELETE FROM recorded")
    fun deleteAll()

    /**
     * Runs in one transaction like ChannelDao.replaceAll. Rows are inserted one by one with
     * REPLACE, so for duplicates in the list the last one wins.
     */
    @Transaction
    fun replaceAll(recordings: List<Recorded>) {
        deleteAll()
        recordings.forEach { insert(it) }
    }
}

@Dao
interface CountryDao

@Dao
interface DashboardCarouselDao

@Dao
interface EpgIdQueryDao

@Dao
interface FavoriteDao

@Dao
interface GroupChDao

@Dao
interface GroupChannelDao

@Dao
interface PeriodicRecordDao

@Dao
interface TagDao

@Dao
interface TipDao

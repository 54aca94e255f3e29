/*
 * Keeps the server's recordings and the local recorded table in step. save and delete call the API
 * first and change the database only after that call succeeds. isRecorded reads only the local
 * table.
 */
package tv.melnolia.common.data.repository

import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import tv.melnolia.common.data.database.RecordedDao
import tv.melnolia.common.data.live.RecentlyWatchedCache
import tv.melnolia.common.data.network.ApiServices
import tv.melnolia.common.model.entity.Recorded
import tv.melnolia.common.util.Config

@Singleton
class RecordedRepository @Inject constructor(
    private val recordedDao: RecordedDao,
    private val apiServices: ApiServices,
    private val channelRepository: ChannelRepository,
    private val config: Config,
    private val recentlyWatchedCache: RecentlyWatchedCache
) {
    /**
     * Matches on both the broadcast id and the channel. The DAO is called directly on the caller's
     * thread and returns at once; the server is never asked.
     */
    fun isRecorded(recorded: Recorded): Boolean =
        recordedDao.getRecordedByEpg(recorded.id_broadcast, recorded.channelId) != null

    /** Records the programme on the server and keeps the server's recording. */
    fun save(recorded: Recorded): Single<Recorded> =
        apiServices.addRecording(recorded).map { saved -> saved.also { recordedDao.insert(it) } }

    /**
     * The row is removed only in doOnComplete, so a failed API call leaves it in place and reaches
     * the subscriber as an error.
     */
    fun delete(recorded: Recorded): Completable =
        apiServices.deleteRecording(recorded.id_broadcast)
            .doOnComplete { recordedDao.deleteByEpg(recorded.id_broadcast, recorded.channelId) }
}

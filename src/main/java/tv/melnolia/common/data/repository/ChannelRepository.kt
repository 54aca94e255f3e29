/*
 * Gives the stored channels as a Single that queries the DAO on subscription on the IO scheduler.
 * Each subscribe runs a fresh query off the caller's thread.
 */
package tv.melnolia.common.data.repository

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton
import tv.melnolia.common.data.database.ChannelDao
import tv.melnolia.common.data.database.GroupChannelDao
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.util.Config

@Singleton
class ChannelRepository @Inject constructor(
    private val channelDao: ChannelDao,
    private val groupChannelDao: GroupChannelDao,
    private val config: Config
) {
    /** The stored channels (TV and radio) in their order. */
    fun getChannels(): Single<List<Channel>> = Single.fromCallable { channelDao.getAll() }.subscribeOn(Schedulers.io())
}

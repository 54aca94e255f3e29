package tv.melnolia.common.data.network

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query
import tv.melnolia.common.model.entity.Epg

/** Requests for http://localhost/..., which Retrofit client 0 sends to Config.mainApiUrl's host. */
interface ApiDetailServices {

    /** The channel's programmes overlapping [from, to) (seconds), in order. */
    @GET("api/epg")
    fun getEpg(@Query("channel_id") channelId: Long, @Query("from") from: Long, @Query("to") to: Long): Single<List<Epg>>
}

/*
 * Retrofit interface for the app's API: settings, channels, stream lookup, ad-session blocks and
 * reports, recordings, and a peoplemeter post. Each call returns an RxJava type, and the relative
 * paths resolve against the client's base URL.
 */
package tv.melnolia.common.data.network

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import tv.melnolia.common.model.entity.AllStreamAdBlocks
import tv.melnolia.common.model.entity.ApiAdReportBody
import tv.melnolia.common.model.entity.ApiPeoplemeterResponse
import tv.melnolia.common.model.entity.ApiSendPeoplemeterBody
import tv.melnolia.common.model.entity.ApiSettings
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.PrerollAdBlock
import tv.melnolia.common.model.entity.Recorded
import tv.melnolia.common.model.entity.Stream

/** The service's API on Config.mainApiUrl (Retrofit client 1). */
interface ApiServices {

    @GET("api/settings")
    fun getSettings(): Single<ApiSettings>

    @GET("api/channels")
    fun getChannels(): Single<List<Channel>>

    /** Live when [epgId] is 0; otherwise the programme starting at [start] (seconds), [offset] seconds in. */
    @GET("api/stream")
    fun getStream(
        @Query("channel_id") channelId: Long,
        @Query("start") start: Long,
        @Query("epg_id") epgId: Long,
        @Query("offset") offset: Long
    ): Maybe<Stream>

    /**
     * Retrofit fills {session} from adId and URL-encodes it.
     */
    @GET("api/ads/{session}")
    fun getAdBlocks(@Path("session") adId: String): Maybe<AllStreamAdBlocks>

    /**
     * from and to are optional: Retrofit leaves out a query parameter whose value is null.
     */
    @GET("api/ads/{session}/preroll")
    fun getPrerollAdBlock(
        @Path("session") adId: String,
        @Query("action") action: String,
        @Query("from") from: Int?,
        @Query("to") to: Int?
    ): Maybe<PrerollAdBlock>

    @POST("api/ads/{session}/report")
    fun reportAdBlock(@Path("session") adId: String, @Body body: ApiAdReportBody): Completable

    @POST
    fun sendPeoplemeter(
        @Url url: String,
        @Header("Authorization") token: String,
        @Body body: ApiSendPeoplemeterBody
    ): Single<ApiPeoplemeterResponse>

    @GET("api/recordings")
    fun getRecordings(): Single<List<Recorded>>

    @POST("api/recordings")
    fun addRecording(@Body recorded: Recorded): Single<Recorded>

    /**
     * Deletes by programme id alone, while the local DAO also matches the channel.
     */
    @DELETE("api/recordings/{epgId}")
    fun deleteRecording(@Path("epgId") epgId: Long): Completable
}

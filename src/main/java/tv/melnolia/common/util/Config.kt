package tv.melnolia.common.util

import com.chibatching.kotpref.KotprefModel
import tv.melnolia.android.ConfigCompat

/**
 * The app's settings, kept in the same preferences file as [ConfigCompat]. The API address is a
 * setting; its default is this machine.
 */
object Config : KotprefModel() {

    /**
     * It shares the file name with ConfigCompat, so both objects read and write one preferences
     * file; their keys must not clash.
     */
    override val kotprefName: String = ConfigCompat.kotprefName

    /**
     * The thumbnailer URL is built by appending to this value, so it must end with "/".
     */
    var mainApiUrl by stringPref("http://localhost:8480/", "main_api_url")

    /** The pairing token, stored by ConfigCompat under "local_pairing_code". */
    var token: String
        get() = ConfigCompat.token
        set(value) {
            ConfigCompat.token = value
        }

    /**
     * This stays empty until a synchronization run stores the server's value.
     */
    var subscriberId by stringPref("", "subscriber_id")
    var epgHoursBack by intPref(72, "epg_hours_back")
    var epgHoursForward by intPref(48, "epg_hours_forward")
    var peoplemeterBroadcastsUrl by nullableStringPref(null, "peoplemeter_broadcasts_url")
    var updateChannelsPosition by booleanPref(false, "update_channels_position")

    /** Thumbnail templates; Epg fills in {channel_id}, {broadcast_start}, {broadcast_end}, {offset}, {live_playback}, {reply}. */
    val streamThumbnailerUrl: String
        get() = mainApiUrl + "thumbnailer/"
    /**
     * The placeholders in this string are filled in by Epg, and it is appended to
     * streamThumbnailerUrl.
     */
    const val streamThumbnailerUrlNearestSuffix =
        "nearest?channel={channel_id}&start={broadcast_start}&end={broadcast_end}&offset={offset}&live={live_playback}&reply={reply}"
    const val streamThumbnailerUrlLatestSuffix = "latest?channel={channel_id}&reply={reply}"
}

/*
 * Persists a token string under its own key in named Kotpref preferences.
 */
package tv.melnolia.android

import com.chibatching.kotpref.KotprefModel

object ConfigCompat : KotprefModel() {

    override val kotprefName: String = "tv.melnolia.android.selfnet_preferences"

    var token by stringPref("", "local_pairing_code")
}

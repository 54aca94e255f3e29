/*
 * Gives typed references to the full player's control views. The class has no variables and no
 * bind logic, so it never sets text or listeners itself, and its callers drive every view.
 * DataBinderMapperImpl finds bindings by converting the layout name, so this class name must stay
 * PlayerControlsBinding to match player_controls.
 */
package tv.melnolia.android.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import tv.melnolia.android.R

/** Binding of player_controls (bound by hand from the sliding_layout view). */
class PlayerControlsBinding(root: View) : BaseBinding(root) {
    /**
     * Every lookup runs at construction through requireViewById, so the root passed in must
     * contain all thirteen ids or construction throws.
     */
    val rvBottomPanel: RecyclerView = ViewCompat.requireViewById(root, R.id.rv_bottom_panel)
    val btnPlayerBack: Button = ViewCompat.requireViewById(root, R.id.btn_player_back)
    val tvPlayerTitle: TextView = ViewCompat.requireViewById(root, R.id.tv_player_title)
    val tvPlayerTime: TextView = ViewCompat.requireViewById(root, R.id.tv_player_time)
    val ivPlayerDetail: ImageView = ViewCompat.requireViewById(root, R.id.iv_player_detail)
    val ivPlayerRecord: ImageView = ViewCompat.requireViewById(root, R.id.iv_player_record)
    val tvPlayerMessage: TextView = ViewCompat.requireViewById(root, R.id.tv_player_message)
    val btnPlayerPrevious: Button = ViewCompat.requireViewById(root, R.id.btn_player_previous)
    val btnPlayerPlayPause: Button = ViewCompat.requireViewById(root, R.id.btn_player_play_pause)
    val btnPlayerNext: Button = ViewCompat.requireViewById(root, R.id.btn_player_next)
    val sbPlayerSeek: SeekBar = ViewCompat.requireViewById(root, R.id.sb_player_seek)
    val btnPlayerPip: Button = ViewCompat.requireViewById(root, R.id.btn_player_pip)
    val btnPlayerMinimizeMaximize: Button = ViewCompat.requireViewById(root, R.id.btn_player_minimize_maximize)
}

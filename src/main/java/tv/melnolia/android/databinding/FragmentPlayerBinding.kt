/*
 * Connects the small player bar to a PlayerPresenter. setVariable registers the observers and
 * click handlers, and bind fills the title and subtitle from either the radio or the TV fields,
 * depending on isRadioPlaying.
 */
package tv.melnolia.android.databinding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.google.android.exoplayer2.ui.StyledPlayerView
import tv.melnolia.android.BR
import tv.melnolia.android.R
import tv.melnolia.android.ui.player.PlayerPresenter

/** Binding of fragment_player: the small player shows the presenter's texts and reaches its actions. */
class FragmentPlayerBinding(root: View) : BaseBinding(root) {
    val player: StyledPlayerView = ViewCompat.requireViewById(root, R.id.player)
    val playerConstraint: ConstraintLayout = ViewCompat.requireViewById(root, R.id.player_constraint)
    val playerContainerView: View = ViewCompat.requireViewById(root, R.id.player_container_view)
    val smallPlayerRoot: View = ViewCompat.requireViewById(root, R.id.small_player_root)
    val ivSmallPlayerPlayPause: View = ViewCompat.requireViewById(root, R.id.iv_small_player_play_pause)
    val ivPlayerSmallClose: View = ViewCompat.requireViewById(root, R.id.iv_player_small_close)
    val ivPlayerSmallPlay: View = ViewCompat.requireViewById(root, R.id.iv_player_small_play)
    val smallPlayerTitle: TextView = ViewCompat.requireViewById(root, R.id.small_player_title)
    val smallPlayerSubtitle: TextView = ViewCompat.requireViewById(root, R.id.small_player_subtitle)

    /**
     * This is null until setVariable runs, and bind returns early while it is unset.
     */
    private var boundPresenter: PlayerPresenter? = null

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.presenter) return false
        val presenter = value as PlayerPresenter
        boundPresenter = presenter
        // bind reads all four values, so a change to any of them must trigger a rebind, including
        // the presenter's own isRadioPlaying flag.
        presenter.viewModel.run { observe(titleSmallTV, subtitleSmallTV, titleSmallRadio, presenter.isRadioPlaying) }
        ivSmallPlayerPlayPause.setOnClickListener { presenter.onPlayPauseClick() }
        ivPlayerSmallClose.setOnClickListener { presenter.closePlayer() }
        smallPlayerRoot.setOnClickListener { presenter.onSmallPlayerTextClicked() }
        invalidateAll()
        return true
    }

    override fun bind() {
        val presenter = boundPresenter ?: return
        // If radio is true, the title comes from titleSmallRadio and the subtitle is cleared. If
        // radio is false, titleSmallTV and subtitleSmallTV are shown.
        val radio = presenter.isRadioPlaying.get()
        smallPlayerTitle.text = if (radio) presenter.viewModel.titleSmallRadio.get() else presenter.viewModel.titleSmallTV.get()
        // The subtitle is set to an empty string rather than hidden, so the view keeps its place
        // in the layout.
        smallPlayerSubtitle.text = if (radio) "" else presenter.viewModel.subtitleSmallTV.get()
    }
}

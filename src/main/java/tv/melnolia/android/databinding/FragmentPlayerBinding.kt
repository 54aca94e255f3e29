package tv.melnolia.android.databinding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.Observable
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import com.google.android.exoplayer2.ui.StyledPlayerView
import tv.melnolia.android.BR
import tv.melnolia.android.R
import tv.melnolia.android.ui.player.PlayerPresenter

/** Binding of fragment_player: the small player shows the presenter's texts and reaches its actions. */
class FragmentPlayerBinding(root: View) : ViewDataBinding(null, root, 0) {
    init {
        setRootTag(root)
    }

    val player: StyledPlayerView = ViewCompat.requireViewById(root, R.id.player)
    val playerConstraint: ConstraintLayout = ViewCompat.requireViewById(root, R.id.player_constraint)
    val playerContainerView: View = ViewCompat.requireViewById(root, R.id.player_container_view)
    val smallPlayerRoot: View = ViewCompat.requireViewById(root, R.id.small_player_root)
    val ivSmallPlayerPlayPause: View = ViewCompat.requireViewById(root, R.id.iv_small_player_play_pause)
    val ivPlayerSmallClose: View = ViewCompat.requireViewById(root, R.id.iv_player_small_close)
    val ivPlayerSmallPlay: View = ViewCompat.requireViewById(root, R.id.iv_player_small_play)
    val smallPlayerTitle: TextView = ViewCompat.requireViewById(root, R.id.small_player_title)
    val smallPlayerSubtitle: TextView = ViewCompat.requireViewById(root, R.id.small_player_subtitle)

    private var boundPresenter: PlayerPresenter? = null

    // ViewDataBinding runs executeBindings only while hasPendingBindings() is true.
    private var dirty = false

    private val rebind = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) = invalidateAll()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.presenter) return false
        val presenter = value as PlayerPresenter
        boundPresenter = presenter
        presenter.viewModel.run { listOf<Observable>(titleSmallTV, subtitleSmallTV, titleSmallRadio, presenter.isRadioPlaying) }
            .forEach { it.addOnPropertyChangedCallback(rebind) }
        ivSmallPlayerPlayPause.setOnClickListener { presenter.onPlayPauseClick() }
        ivPlayerSmallClose.setOnClickListener { presenter.closePlayer() }
        smallPlayerRoot.setOnClickListener { presenter.onSmallPlayerTextClicked() }
        invalidateAll()
        return true
    }

    override fun executeBindings() {
        val presenter = boundPresenter ?: return
        dirty = false
        val radio = presenter.isRadioPlaying.get()
        smallPlayerTitle.text = if (radio) presenter.viewModel.titleSmallRadio.get() else presenter.viewModel.titleSmallTV.get()
        smallPlayerSubtitle.text = if (radio) "" else presenter.viewModel.subtitleSmallTV.get()
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}

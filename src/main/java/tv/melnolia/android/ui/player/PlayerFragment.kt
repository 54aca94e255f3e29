/*
 * Hosts the player view and hands playback to PlayerPresenter and its playerManager, which
 * initialize binds to the player and the controls layout. Lifecycle callbacks stop and restart
 * playback in pairs. Where picture-in-picture is available the pair is onStop/onStart, so video
 * keeps running while the activity is paused in the PiP window; otherwise it is onPause/onResume.
 * navigateToPlayer chooses live, time-shift or archive playback, and the fullscreen, expanded and
 * PiP callbacks resize the player.
 */
package tv.melnolia.android.ui.player

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.core.view.updateLayoutParams
import androidx.databinding.DataBindingUtil
import timber.log.Timber
import tv.melnolia.android.R
import tv.melnolia.android.databinding.FragmentPlayerBinding
import tv.melnolia.android.databinding.PlayerControlsBinding
import tv.melnolia.android.ui.base.BaseFragment
import tv.melnolia.android.util.isPortrait
import tv.melnolia.android.view.base.PercentageLinearLayoutManager
import tv.melnolia.android.view.dashboard.DashboardSmallItemDecoration
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.Epg
import tv.melnolia.common.util.isPipAvailable
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(PlayerPresenter::class)
class PlayerFragment : BaseFragment<PlayerPresenter, FragmentPlayerBinding>() {
    companion object {
        /**
         * NONE reaches no playback call in navigateToPlayer; only the channel and type are stored.
         */
        enum class PlayFromType { LIVE, BEGINNING, ARCHIVE, NONE }
    }

    override val FIREBASE_SCREEN_NAME: String? = null

    lateinit var controlsBinding: PlayerControlsBinding

    var overrideFullscreen: Boolean = false

    /**
     * Kept as one field so the very same instance can be removed again in initialize and
     * onDestroy.
     */
    private val pipListener = Consumer<PictureInPictureModeChangedInfo> {
        onPictureInPictureChanged(it.isInPictureInPictureMode)
    }



    override fun onCreateLayout(): Int = R.layout.fragment_player



    private val isLandscape: Boolean get() = isPortrait.not()



    /**
     * Pending bindings run first so the inflated layout is settled before sliding_layout is looked
     * up; the !! throws if that view carries no binding.
     */
    override fun FragmentPlayerBinding.initialize() {
        executePendingBindings()
        controlsBinding = DataBindingUtil.bind(binding.root.findViewById(R.id.sliding_layout))!!
        presenter.playerManager.attachToPlayer(player, ExoMobileDelegate(player, controlsBinding, presenter, presenter.rxBus))
        setTabletLayoutManager()

        // A reinitialize registers the same listener again in place of the earlier one.
        activity?.removeOnPictureInPictureModeChangedListener(pipListener)
        activity?.addOnPictureInPictureModeChangedListener(pipListener)
    }

    /**
     * Does nothing without a context. The layout manager is replaced on each call, but the spacing
     * decoration is added only while none exists, so repeated initialize calls do not stack
     * spacing.
     */
    private fun setTabletLayoutManager() {
        context?.let {
            controlsBinding.rvBottomPanel.layoutManager =
                PercentageLinearLayoutManager(it)
            if (controlsBinding.rvBottomPanel.itemDecorationCount == 0) controlsBinding.rvBottomPanel.addItemDecoration(
                DashboardSmallItemDecoration(
                    controlsBinding.rvBottomPanel.context.resources.getDimensionPixelSize(R.dimen.small_dashboard_item_space)
                )
            )
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isPipAvailable(requireContext())) stopPlayer()
    }

    override fun onStop() {
        super.onStop()
        if (isPipAvailable(requireContext())) stopPlayer()
    }

    private fun stopPlayer() {
        presenter.onPause()
        presenter.playerManager.stop(false)
    }

    override fun onResume() {
        super.onResume()
        if (!isPipAvailable(requireContext())) reinitializePlayer()
    }

    override fun onStart() {
        super.onStart()
        if (isPipAvailable(requireContext())) reinitializePlayer()
    }

    private fun reinitializePlayer() {
        reinitialize()
        presenter.restart()
    }

    override fun onDestroy() {
        // The activity holds this listener, which calls into the fragment, so it is removed before
        // teardown.
        activity?.removeOnPictureInPictureModeChangedListener(pipListener)
        disassemble()
        super.onDestroy()
    }

    fun newConfiguration(newConfig: Configuration) {
        Timber.w("Configuration has changed! PlayerFragment")
    }

    fun stop() = presenter.stop()

    private fun disassemble() {
        presenter.disassemble()
    }

    private fun reinitialize() {
        // Only a released manager is set up again and the views rebound to it; a manager that is
        // still live keeps its attachment, while reinitializePlayer restarts the presenter either
        // way.
        if (presenter.playerManager.isReleased()) {
            presenter.playerManager.initialize()
            binding.initialize()
        }
    }

    fun dropContent() = presenter.dropContent()

    fun navigateToPlayer(epg: Epg, playFromType: PlayFromType) {
        // An Epg without a channel returns here with nothing changed.
        presenter.channel = epg.channel ?: return
        presenter.playingFromType = playFromType
        // LIVE plays live. BEGINNING of a programme on now time-shifts from offset 0. BEGINNING of
        // a past programme and ARCHIVE play the archive. NONE plays nothing. The type is stored
        // before any play call.
        if (playFromType == PlayFromType.LIVE) {
            presenter.playLive()
        } else if (playFromType == PlayFromType.BEGINNING && epg.isNow) presenter.playTimeShift(0, true, false) else if (playFromType == PlayFromType.ARCHIVE || playFromType == PlayFromType.BEGINNING) presenter.playArchive()
        // Bottom items are shown only when the programme records where it came from.
        epg.epgCameFrom?.let { presenter.showBottomItems(it) }
    }

    fun navigateToPlayer(channel: Channel) {
        presenter.channel = channel
        presenter.playingFromType = PlayFromType.LIVE
        presenter.playLive()
        channel.currentEpg?.epgCameFrom?.let { presenter.showBottomItems(it) }
    }

    fun updatePlayerIfPlayingLive(channel: Channel) {
        // Swaps in the newer Channel object only when it is the same channel and playing live.
        if (presenter.channel.sameAs(channel) && presenter.isLive) presenter.channel = channel
    }

    fun forceFullscreen() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }


    private fun makePlayerConstraintFull() {
        // Cloning keeps the current constraints and only ties the player's right edge to the
        // parent's right.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.playerConstraint)
        constraintSet.connect(R.id.player, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.applyTo(binding.playerConstraint)
    }

    fun setVideoFull() {
        makePlayerConstraintFull()
        // Landscape video fills the container; portrait or radio keeps full width but wraps
        // height, e.g. radio in landscape still gets WRAP_CONTENT height.
        if (isPortrait.not() && !presenter.isRadioPlaying.get()) {
            binding.player.updateLayoutParams {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        } else binding.player.updateLayoutParams {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        binding.playerConstraint.updateLayoutParams {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        binding.ivSmallPlayerPlayPause.visibility = View.GONE
        binding.ivSmallPlayerPlayPause.alpha = 0f

    }

    private fun onPictureInPictureChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Entering PiP forces expanded and fullscreen state and hides the small close button for
        // radio. Leaving only shows that button again for radio; other state stays.
        if (isInPictureInPictureMode) {
            presenter.viewModel.isExpanded.set(true)
            presenter.viewModel.isFullscreen.set(true)
            if (presenter.isRadioPlaying.get()) binding.ivPlayerSmallClose.visibility = View.GONE
            setVideoFull()
        } else if (presenter.isRadioPlaying.get()) binding.ivPlayerSmallClose.visibility = View.VISIBLE
    }


    fun goToPipMode() = baseActivity.goToPipMode()

    /** A playback failure: the presenter closes the player after this. */
    fun errorHandler() {
        Toast.makeText(requireContext(), R.string.player_error, Toast.LENGTH_LONG).show()
    }

    /** Plays a programme of the bottom strip: on now live, else from the archive. */
    fun onBottomItemClicked(epg: Epg, player: PlayerInterface) {
        // A programme on now is sent as LIVE, so it goes through playLive rather than the
        // time-shift branch of BEGINNING.
        player.setNewEpg(epg)
        navigateToPlayer(epg, if (epg.isNow) PlayFromType.LIVE else PlayFromType.ARCHIVE)
    }

    fun onMinimizeMaximizeClicked() {
        presenter.isExpanded = !presenter.isExpanded
    }

    fun onFullscreenChanged(fullscreen: Boolean) {
        // Leaving fullscreen only frees the orientation; the layout is not shrunk here.
        if (fullscreen) {
            forceFullscreen()
            setVideoFull()
        } else activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun onExpandedChanged(expanded: Boolean) {
        presenter.isExpanded = expanded
        if (expanded) setVideoFull()
    }
}

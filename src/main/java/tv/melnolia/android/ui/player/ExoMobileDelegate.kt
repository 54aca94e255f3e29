package tv.melnolia.android.ui.player

import com.google.android.exoplayer2.ui.StyledPlayerView
import tv.melnolia.android.databinding.PlayerControlsBinding
import tv.melnolia.common.model.entity.AllStreamAdBlocks
import tv.melnolia.common.model.entity.Channel
import tv.melnolia.common.model.entity.EpgCameFromWithList
import tv.melnolia.common.model.entity.PrerollAdBlock
import tv.melnolia.common.model.rxbus.RxBus

/** The player's controls (player_controls) over the player view; they act through [playerInterface]. */
class ExoMobileDelegate(
    val player: StyledPlayerView?,
    private val controlsBinding: PlayerControlsBinding,
    private val playerInterface: PlayerInterface,
    private val rxBus: RxBus
) {
    fun isDetailVisible(visible: Boolean) {}

    fun setExpanded(expanded: Boolean) {}

    fun showBottomItems(list: EpgCameFromWithList, scrollToCurrentEpg: Boolean) {}

    fun showOlderBottomItems(channels: List<Channel>) {}

    fun showYoungerBottomItems(channels: List<Channel>) {}

    fun setNewAdBlocks(blocks: AllStreamAdBlocks?) {}

    fun updateNewAdBlocks(blocks: AllStreamAdBlocks) {}

    fun setPrerollFfAds(ads: PrerollAdBlock) {}

    fun setPrerollPauseAds(ads: PrerollAdBlock) {}

    fun streamConcurrencyStop(maxConcurrentStreamCount: Int, nextUpdateAfterSeconds: Long) {}

    fun streamConcurrencyOk() {}

    fun reloadUI() {}
}

/*
 * Fills the radio channel grid. When loading has finished, it reads the radio channel list through
 * LiveFragment.radioListItems and adds one grid item per channel. Each item gets a content type
 * and item content built from that list, the shared channel-number counter, the fragment and the
 * opened-channel state. While loading, it adds twenty items drawn by lambda_1.
 */
package tv.melnolia.android.ui.live

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.internal.Ref
import tv.melnolia.common.model.entity.Channel

internal class LiveFragmentRadioListLambda(
    private val isLoading: Boolean,
    private val liveItemsRadioDelegate: State<List<Channel>>,
    private val channelNumber: Ref.IntRef,
    private val fragment: tv.melnolia.android.ui.live.LiveFragment,
    private val openedChannelDelegate: State<Channel?>
) :
    (LazyGridScope) -> Unit {

    override operator fun invoke(scope: LazyGridScope) {
        if (!isLoading) {
            val liveItemsRadio = LiveFragment.radioListItems(liveItemsRadioDelegate)
            // The key and span are null, so items are keyed by position and take the default span.
            scope.items(liveItemsRadio.size,
                null,
                null, LiveFragmentRadioListContentType(liveItemsRadio), composableLambdaInstance(1229287273, true
                , LiveFragmentRadioListItemContent(liveItemsRadio, channelNumber, fragment, openedChannelDelegate)
                ) as @Composable LazyGridItemScope.(Int) -> Unit)
        } else {
            // The count of twenty is fixed and does not depend on the channel list.
            scope.items(20, itemContent = ComposableSingletonsLiveFragmentKt.lambda_1)
        }
    }
}

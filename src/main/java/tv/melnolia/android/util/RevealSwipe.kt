/*
 * Builds a swipe-to-reveal row. An end-aligned strip of hidden actions sits behind the content,
 * and dragging the content towards the start slides it over by up to maxRevealDp. One Animatable
 * holds the offset; drag snaps, the release settle and the force-hide animation all write to it.
 * Also gives the white colour resource as the text colour for the brand background.
 */
package tv.melnolia.android.util

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import tv.melnolia.android.R

/**
 * This is the only direction; leaving it out of directions turns the drag off.
 */
enum class RevealDirection { EndToStart }

/**
 * Swiping [content] towards the start (EndToStart) reveals [hiddenContentEnd] behind it, up to
 * [maxRevealDp]; a release past half stays open. [forceHide] closes it, then [onHide] is called.
 */
@Composable
fun RevealSwipe(
    onHide: () -> Unit,
    maxRevealDp: Dp,
    directions: Set<RevealDirection>,
    backgroundCardEndColor: Color,
    forceHide: Boolean,
    hiddenContentEnd: @Composable RowScope.() -> Unit,
    content: @Composable () -> Unit
) {
    // Converted to pixels because the offset and the drag deltas are in pixels.
    val maxReveal = with(LocalDensity.current) { maxRevealDp.toPx() }
    // The content's horizontal shift in px: 0 is closed and -maxReveal is fully open. It is
    // remembered, so it survives recomposition.
    val offset = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val endToStart = RevealDirection.EndToStart in directions
    // Keyed on forceHide, so it reruns only when the flag changes. A change to false does nothing,
    // and a flag that stays true does not close the row a second time.
    LaunchedEffect(forceHide) {
        if (forceHide) {
            offset.animateTo(0f)
            onHide()
        }
    }
    // The background row is drawn first, so the content box on top covers the hidden actions until
    // it moves.
    Box {
        Row(
            modifier = Modifier.matchParentSize().background(backgroundCardEndColor),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(Modifier.width(maxRevealDp).fillMaxHeight(), verticalAlignment = Alignment.CenterVertically, content = hiddenContentEnd)
        }
        // Each drag delta is added to the offset and clamped to [-maxReveal, 0], so the content
        // never moves right or past the reveal width. On release it settles open only past half.
        // With maxReveal 200 px, a stop at -120 opens to -200, and a stop at -80 closes to 0.
        Box(
            modifier = Modifier
                .offset { IntOffset(offset.value.roundToInt(), 0) }
                .draggable(
                    orientation = Orientation.Horizontal,
                    enabled = endToStart && maxReveal > 0f,
                    state = rememberDraggableState { delta ->
                        scope.launch { offset.snapTo((offset.value + delta).coerceIn(-maxReveal, 0f)) }
                    },
                    onDragStopped = {
                        offset.animateTo(if (offset.value < -maxReveal / 2) -maxReveal else 0f)
                    }
                )
        ) {
            // Drawn inside the shifting box, so all of it moves together.
            content()
        }
    }
}

/** Text colour readable on the brand colour (colorAccent). */
fun getTextColorOnBrandColorBackground(context: Context): Int = ContextCompat.getColor(context, R.color.colorWhite)

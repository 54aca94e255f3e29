/*
 * Returns a brush that changes every frame. An infinite transition moves x linearly from 0 to 1000
 * px every 1200 ms and then jumps back, and the gradient runs from x-300 to x.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** A grey gradient sweeping across a skeleton placeholder; each call animates its own brush. */
@Composable
fun shimmerAnimation(): Brush {
    val transition = rememberInfiniteTransition(label = "shimmer")
    val x by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart),
        label = "shimmerOffset"
    )
    // The first and last stops are equal, so the 300 px band fades on both sides. Outside the band
    // the gradient clamps to the edge colour.
    val colors = listOf(Color(0xFF2A2A2A), Color(0xFF3D3D3D), Color(0xFF2A2A2A))
    return Brush.linearGradient(colors, start = Offset(x - 300f, 0f), end = Offset(x, 0f))
}

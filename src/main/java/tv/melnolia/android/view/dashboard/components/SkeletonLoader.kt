/*
 * Draws a rounded, shimmering rectangle as a loading placeholder, using the brush from
 * shimmerAnimation.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import tv.melnolia.android.theme.AppTheme

@Composable
fun SkeletonLoader(
	modifier: Modifier = Modifier,
	shape: RoundedCornerShape = RoundedCornerShape(8.dp),
) {
	val brush = shimmerAnimation()
	// The caller's modifier comes first, so any size it sets wins over the later 800x100 dp. The
	// background is painted with the shape itself, so it is rounded before the clip.
	Box(
		modifier = modifier
			.background(brush, shape)
			.clip(shape)
			.width(800.dp)
			.height(100.dp)
			.padding(5.dp)
	)
}

@Preview
@Composable
private fun Preview() {
	AppTheme {
	}
}

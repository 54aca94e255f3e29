/*
 * Draws a loading placeholder for the live list: ten rounded rows stacked with a half-margin gap,
 * each painted with a shimmer brush and divided into shimmering blocks that stand in for a picture
 * and three lines of text. The isTablet flag picks a taller row height from resources and a larger
 * picture block. It also adds a 214 dp wide block and a 34 dp square in front of the picture. Each
 * block calls shimmerAnimation itself for its own brush rather than sharing the row's brush.
 */
package tv.melnolia.android.view.live.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import tv.melnolia.android.R
import tv.melnolia.android.theme.AppTheme
import tv.melnolia.android.view.dashboard.components.shimmerAnimation

@Composable
fun SkeletonLoader(
    isTablet: Boolean = false
) {
    val shape = RoundedCornerShape(8.dp)
    // The row height comes from a dimension resource and sets each row's height; the text column
    // below splits that height by weight.
    val itemHeight = if (!isTablet) {
        dimensionResource(id = R.dimen.live_item_height)
    } else {
        dimensionResource(R.dimen.live_tablet_item_height)
    }
    // The same value sets both the picture column's width and the square inside it, so the square
    // fills its column edge to edge. For example, on a phone that is a 90 dp square in a 90 dp
    // column.
    val imageSize = if (!isTablet) 90.dp else 100.dp
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.margin_half_generic))
    ) {

        // The count is fixed at ten rows whatever the screen size, and this Column has no scroll
        // modifier.
        repeat(10) {
            // This brush paints the whole row behind its blocks, using the same rounded shape as
            // the picture square.
            val brush = shimmerAnimation()
            Box(
                modifier = Modifier
                    .background(brush = brush, shape = shape)
                    .fillMaxWidth()
                    .height(itemHeight)
            ) {
                Row() {
                    // Only tablets get these two leading blocks, placed before the picture column
                    // in the Row.
                    if (isTablet) {
                        Column(
                            modifier = Modifier
                                .width(214.dp)
                                .fillMaxHeight()
                                .background(brush = shimmerAnimation())
                        ) {}
                        // A 60 dp column centres a 34 dp square, which leaves 13 dp on each side.
                        Column(
                            modifier = Modifier
                                .width(60.dp)
                                .fillMaxHeight(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(34.dp)
                                    .background(brush = shimmerAnimation())
                            )
                        }
                    }
                    Column(
                        modifier = Modifier
                            .width(imageSize)
                            .fillMaxHeight(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            modifier = Modifier
                                .size(imageSize)
                                .background(brush = shimmerAnimation(), shape = shape)
                        )
                    }
                    // The three weighted children split this column's height 0.5 : 0.25 : 0.25
                    // before padding. For example, a 100 dp row gives 50, 25 and 25 dp.
                    Column() {
                        // The title bar spans the full width, with padding from resources at the
                        // top and end and 6 dp at the bottom.
                        Column(
                            modifier = Modifier
                                .weight(0.5f)
                                .fillMaxWidth()
                                .padding(
                                    start = 8.dp,
                                    top = dimensionResource(id = R.dimen.margin_half_generic),
                                    end = dimensionResource(id = R.dimen.margin_half_plus_generic),
                                    bottom = 6.dp
                                )
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(brush = shimmerAnimation())
                            )
                        }
                        // This second bar is cut to 90% of the width and has no top padding.
                        Column(
                            modifier = Modifier
                                .weight(0.25f)
                                .fillMaxWidth(0.9f)
                                .padding(start = 8.dp, top = 0.dp)
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(brush = shimmerAnimation())
                            )
                        }
                        // The last bar takes 95% of the width, with its start padding taken from
                        // the half margin instead of 8 dp.
                        Column(
                            modifier = Modifier
                                .weight(0.25f)
                                .fillMaxWidth(0.95f)
                                .height(4.dp)
                                .padding(
                                    start = dimensionResource(id = R.dimen.margin_half_generic),
                                    top = 4.dp,
                                    end = dimensionResource(id = R.dimen.margin_half_plus_generic),
                                    bottom = 4.dp
                                )
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(brush = shimmerAnimation())
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The preview uses the default isTablet = false, so it shows only the phone layout, inside
 * AppTheme.
 */
@Preview
@Composable
private fun Preview() {
    AppTheme {
        SkeletonLoader()
    }
}

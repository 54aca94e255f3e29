/*
 * Draws a loading placeholder for the dashboard: a top-aligned column of three shimmering title
 * bars, each followed by a horizontal row of placeholder cards. Card sizes come from two
 * ItemSizeHelper objects built from the passed screen width and height. Each card is drawn through
 * the skeleton lambda, which receives the size helper's baseModifier, so a caller can change how a
 * card looks while keeping its size.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import tv.melnolia.android.R

/**
 * Раскладка всегда одна: 2 больших, 5 маленьких, 5 маленьких - карточки захардкожены.
 */
@Composable
fun DashboardSkeleton(
    modifier: Modifier = Modifier,
    screenWidth: Int,
    screenHeight: Int,
    skeleton: @Composable (Modifier) -> Unit = { DashboardSkeletonItem(modifier = it) }
) {
    // Both helpers are assigned inside the Column content, where LocalContext.current can be read,
    // and are rebuilt whenever that content recomposes.
    var bigItemSize: ItemSizeHelper
    var smallItemSize: ItemSizeHelper

    // The same grid margin sets the gap between cards in all three rows.
    val marginGrid = dimensionResource(R.dimen.margin_grid)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Big cards read their visible counts for portrait and landscape from integer resources
        // and pass 16 and 9 as the size ratios; the helper turns these into baseModifier.
        bigItemSize = ItemSizeHelper(
            screenWidth = screenWidth,
            screenHeight = screenHeight,
            orientation = Orientation.HORIZONTAL,
            context = LocalContext.current,
            visibleCountPortrait = LocalContext.current.resources.getInteger(R.integer.dashboard_tips_visible_items_count_portrait),
            visibleCountLandscape = LocalContext.current.resources.getInteger(R.integer.dashboard_tips_visible_items_count_landscape),
            sizeRatioPortrait = 16,
            sizeRatioLandscape = 9
        )
        // Small cards pass no counts or ratios, so the helper's defaults apply.
        smallItemSize = ItemSizeHelper(
            screenWidth = screenWidth,
            screenHeight = screenHeight,
            orientation = Orientation.HORIZONTAL,
            context = LocalContext.current
        )

        // Divider 1
        Spacer(
            modifier = Modifier
                .padding(start = 24.dp, bottom = 10.dp)
                .clip(RoundedCornerShape(8.dp))
                .size(150.dp, 18.dp)
                .background(shimmerAnimation())
        )

        // The 24.dp horizontal padding matches the 24.dp start padding of the title bars, so each
        // row starts under its title.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(marginGrid)
        ) {
            // The index is ignored, so every card in the row gets the same modifier.
            items(2) {
                skeleton(bigItemSize.baseModifier)
            }
        }

        // Divider 2
        Spacer(
            modifier = Modifier
                .padding(start = 24.dp, top = 39.dp, bottom = 12.dp)
                .clip(RoundedCornerShape(8.dp))
                .size(150.dp, 18.dp)
                .background(shimmerAnimation())
        )

        // The gap above this row comes from the 39.dp top padding of the title bar before it.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(marginGrid)
        ) {
            items(5) {
                skeleton(smallItemSize.baseModifier)
            }
        }

        // Divider 3
        Spacer(
            modifier = Modifier
                .padding(start = 24.dp, top = 55.dp, bottom = 12.dp)
                .clip(RoundedCornerShape(8.dp))
                .size(150.dp, 18.dp)
                .background(shimmerAnimation())
        )

        // This row repeats the second one, but its title bar has 55.dp of top padding.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(marginGrid)
        ) {
            items(5) {
                skeleton(smallItemSize.baseModifier)
            }
        }
    }

}

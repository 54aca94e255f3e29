/*
 * Shows a horizontal row of small carousel items under a title, and shows shimmer placeholders for
 * both until the carousel holder reports its data as loaded. Item sizes from ItemSizeHelper are
 * converted to dp once and shared by every real item and every placeholder.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import tv.melnolia.android.R
import tv.melnolia.android.ui.dashboard.CarouselHolder
import tv.melnolia.common.model.entity.CarouselItem

/**
 * The skeleton lambda takes a modifier that sets its size; by default it draws a box with 4 dp
 * rounded corners and a shimmer gradient.
 */
@Composable
fun SmallItemList(
    modifier: Modifier = Modifier,
    title: @Composable () -> Unit,
    carousel: CarouselHolder,
    itemSize: ItemSizeHelper,
    skeleton: @Composable (Modifier) -> Unit = {
        Box(
            modifier = it
                .clip(RoundedCornerShape(4.dp))
                .background(skeletonShimmerGradient())
        )
    },
    isAppUnlocked: Boolean,
    onClick: (CarouselItem) -> Unit
) {
    val margin = dimensionResource(id = R.dimen.margin_grid)

    val density = LocalDensity.current
    // The helper's sizes are treated as pixels, so 300 px at density 2.0 becomes 150 dp.
    val width = with(density) { itemSize.width.toDp() }
    val height = with(density) { itemSize.height.toDp() }

    Column(modifier = modifier.padding(bottom = 12.dp)) {
        if (carousel.dataLoaded)
            title()
        else {
            // The padding comes after the size, so it shrinks the painted area: the default
            // shimmer box covers 76 by 12 dp inside a 100 by 20 dp slot.
            skeleton(
                Modifier
                    .height(20.dp)
                    .width(100.dp)
                    .padding(start = 24.dp, bottom = 8.dp)
            )
        }

        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(margin)
        ) {
            if (carousel.dataLoaded)
                // Ids must be unique within the data, because LazyRow rejects duplicate keys.
                items(carousel.data, key = { it.id }) { item ->
                    SmallItemListItem(
                        carouselItem = item,
                        width = width,
                        height = height,
                        isAppUnlocked = isAppUnlocked,
                        onClick = onClick
                    )
                }
            // Placeholder items while the carousel is still loading
            else items(5) {
                // Placeholders use the same width and height as real items, so the row keeps its
                // height when the data replaces them.
                SmallItemListSkeleton(
                    skeleton = skeleton,
                    width = width,
                    height = height
                )
            }
        }
    }
}

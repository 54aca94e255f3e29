/*
 * Draws one horizontal dashboard carousel: a header row, then a snapping LazyRow of large tiles.
 * Tile width comes from the ItemSizeHelper's pixel width, and tile height from its pixel height
 * (or a fixed 500 px on tablets), both converted to dp through the current density. Until
 * carousel.dataLoaded is true, the header and the tiles are replaced by skeleton placeholders
 * drawn with the supplied skeleton lambda.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import dev.chrisbanes.snapper.SnapOffsets
import dev.chrisbanes.snapper.rememberSnapperFlingBehavior
import tv.melnolia.android.R
import tv.melnolia.android.theme.AppTheme
import tv.melnolia.android.ui.dashboard.CarouselHolder
import tv.melnolia.common.model.entity.CarouselItem
import tv.melnolia.common.model.entity.DashboardCarousel

@Composable
fun BigItemList(
    modifier: Modifier = Modifier,
    title: @Composable () -> Unit,
    carousel: CarouselHolder,
    isTablet: Boolean,
    itemSize: ItemSizeHelper,
    skeleton: @Composable (Modifier) -> Unit = {},
    onClick: (item: CarouselItem) -> Unit,
) {
    val spaceBetweenTiles = dimensionResource(R.dimen.margin_grid)
    // One state object is shared by the LazyRow and the snapper fling behavior; the snapper reads
    // scroll positions from it, so both must get the same instance.
    val lazyListState = rememberLazyListState()

    Column(
        modifier = modifier
            .padding(bottom = 24.dp),
    ) {
        // Dividing pixels by density gives dp; for example, 1024 px at density 2.0 gives 512.dp.
        val tileWidth: Dp = with(LocalDensity.current) { itemSize.width.toDp() }
        val tileHeight: Dp = if (isTablet) {
            // On tablets the height ignores itemSize.height and uses 500 px, which is 250.dp at
            // density 2.0.
            with(LocalDensity.current) { 500.toDp() }
        } else {
            with(LocalDensity.current) { itemSize.height.toDp() }
        }

        if (carousel.dataLoaded) {
            title()
        } else {
            skeleton(
                Modifier
                    .height(20.dp)
                    .width(100.dp)
                    .padding(start = 24.dp, bottom = 8.dp),
            )
        }

        // The same padding value feeds both the snapper and the LazyRow, so the snap math matches
        // the row's real padding.
        val contentPadding = PaddingValues(horizontal = 24.dp)
        // Snapping aligns each fling to the start of an item; the row's own end padding is passed
        // here, measured for left-to-right layout only.
        val snapperFlingBehavior = rememberSnapperFlingBehavior(
            lazyListState = lazyListState,
            endContentPadding = contentPadding.calculateEndPadding(LayoutDirection.Ltr),
            snapOffsetForItem = SnapOffsets.Start
        )

        LazyRow(
            state = lazyListState,
            contentPadding = contentPadding,
            horizontalArrangement = Arrangement.spacedBy(spaceBetweenTiles),
            flingBehavior = snapperFlingBehavior,
        ) {
            if (carousel.dataLoaded) {
                // Keys from contentKey() keep each tile's state attached to its item when the list
                // changes, and they must be unique, because LazyRow rejects duplicate keys.
                items(carousel.data, key = {
                    it.contentKey()
                }) { item ->
                    item.BigItemTile(
                        itemSize = IntSize(
                            width = tileWidth.value.toInt(),
                            height = tileHeight.value.toInt()
                        ),
                        onClick = onClick
                    )
                }
            } else {
                // While loading, the row always shows three placeholder tiles at full tile size.
                items(3) {
                    skeleton.BigSkeletonTile(width = tileWidth, height = tileHeight)
                }
            }
        }
    }
}

@Composable
private fun Preview() {
    val carousel = DashboardCarousel()
    // The holder wraps an empty DashboardCarousel and an empty list for design-time rendering.
    val carouselHolder = CarouselHolder(carousel, listOf(), false)
    AppTheme {
        BigItemList(
            title = {},
            carousel = carouselHolder,
            itemSize = ItemSizeHelper(1024, 1024, orientation = Orientation.VERTICAL, context = null),
            isTablet = false,
            onClick = {}
        )
    }
}

/*
 * Shows a horizontal row of genre items from a CarouselHolder, with a title above it. While
 * carousel.dataLoaded is false, skeleton placeholders stand in for the title and the items. The
 * same skeleton composable is used for the title placeholder and for each of the five placeholder
 * items. The item width comes from ItemSizeHelper and is passed to every item or skeleton.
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import tv.melnolia.android.R
import tv.melnolia.android.ui.dashboard.CarouselHolder
import tv.melnolia.common.model.entity.CarouselItem

@Composable
fun GenreItemList(
	modifier: Modifier = Modifier,
	title: @Composable () -> Unit,
	carousel: CarouselHolder,
	itemSize: ItemSizeHelper,
	skeleton: @Composable (Modifier) -> Unit = {},
	onClick: (CarouselItem) -> Unit,
) {
	val margin = dimensionResource(R.dimen.margin_grid)
	// toDp() in the Density scope treats itemSize.width as pixels, so 300 px at density 2.0 gives
	// 150 dp.
	val itemWidth = with(LocalDensity.current) {
		itemSize.width.toDp()
	}
	Column(
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
		modifier = modifier
	) {
		if (carousel.dataLoaded) {
			title()
		} else {
			// Padding comes after the fixed 20x100 dp size, so it is taken from inside that box.
			skeleton(
				Modifier
					.height(20.dp)
					.width(100.dp)
					.padding(start = 24.dp, top = 0.dp, end = 0.dp, bottom = 8.dp)
			)
		}
		LazyRow(
			contentPadding = PaddingValues(horizontal = 24.dp, vertical = 0.dp),
			horizontalArrangement = Arrangement.spacedBy(margin),
			modifier = Modifier
		) {
			if (carousel.dataLoaded) {
				// Items are keyed by id so Compose keeps each item's state when the list changes.
				// Duplicate ids make LazyRow throw.
				items(carousel.data, key = { it.id }) { item ->
					GenreItem(item, itemWidth, onClick)
				}
			} else {
				// Placeholder items while the carousel data is loading
				items(5) {
					GenreItemSkeleton(skeleton, itemWidth)
				}
			}
		}
	}
}

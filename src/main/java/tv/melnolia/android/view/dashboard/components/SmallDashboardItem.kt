/*
 * Draws a dashboard card as a vertical column: a poster image, or a lock placeholder, with an
 * optional progress bar and rating badge drawn over it, then a title and an optional subtitle. The
 * locked state is worked out once and decides which branch each part takes, so a locked card shows
 * no poster, progress or rating and replaces its text with the locked string. Clicks and long
 * clicks apply to the whole card in either state.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlin.text.isNotBlank
import tv.melnolia.android.R
import tv.melnolia.android.theme.AppTheme

/**
 * Fixed size passed to every rating badge so badges look the same across cards.
 */
private val RatingSize = 50.dp

/**
 * Adds one newline per requested line; for example "Title".addEmptyLines(1) gives "Title\n". A
 * negative count makes String.repeat throw IllegalArgumentException.
 */
fun String.addEmptyLines(lines: Int): String {
    return this + "\n".repeat(lines) // Append empty lines at the end of the string
}

/**
 * The width sets the card and image width, and ratio sets the image height from it. Progress is
 * drawn only when positive and rating only when above zero.
 */
@ExperimentalFoundationApi
@Composable
fun SmallDashboardItem(
    modifier: Modifier = Modifier,
    width: Dp,
    height: Dp,
    imageUrl: String,
    text: String,
    subtitleText: String = "",
    rating: Int,
    ratio: Float = 0.7f,
    progress: Float,
    isAppUnlocked: Boolean,
    isLocked: Boolean,
    onClick: () -> Unit = {},
    onLongClick: () -> Unit = {}
) {

    // A card is locked only when the app is not unlocked and the item itself is locked. With
    // isAppUnlocked = true, a locked item still shows its normal content.
    val needLocked = !isAppUnlocked && isLocked

    val colorProgressForeground = colorResource(id = R.color.colorProgressForeground)
    val colorProgressBackground = colorResource(id = R.color.colorProgressBackground)
    val colorTextInactive = colorResource(id = R.color.colorTextInactive)

    val marginHalf = dimensionResource(id = R.dimen.margin_grid_half)

    // The click handlers sit on the outer Column, so taps anywhere on the card fire them,
    // including on a locked card.
    Column(modifier = modifier
        .width(width)
        .combinedClickable(
            onLongClick = { onLongClick() },
            onClick = { onClick() }
        )) {
        // Box children are drawn in order, so the progress bar and rating that follow paint on top
        // of the image.
        Box(
            modifier = Modifier
        ) {

            // The lock icon is scaled Inside on a tinted rounded background. Both branches use the
            // same aspect ratio, so locked and unlocked cards have the same height.
            if (needLocked) {
                Image(
                    modifier = Modifier
                        .background(
                            color = colorResource(id = R.color.colorBackgroundLocked),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .align(Alignment.TopStart)
                        .clip(shape = RoundedCornerShape(8.dp))
                        .fillMaxWidth()
                        .aspectRatio(ratio = ratio, matchHeightConstraintsFirst = false),
                    painter = painterResource(id = R.drawable.ic_lock),
                    contentScale = ContentScale.Inside,
                    contentDescription = null
                )
            } else {
                // The image height is width / ratio; at 140.dp width and the default 0.7 the image
                // is 200.dp tall. The placeholder is used when the model is null and when loading
                // fails.
                AsyncImage(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .clip(shape = RoundedCornerShape(8.dp))
                        .fillMaxWidth()
                        .aspectRatio(ratio = ratio, matchHeightConstraintsFirst = false),
                    model = imageUrl,
                    contentScale = ContentScale.Crop,
                    contentDescription = null,
                    fallback = painterResource(id = R.drawable.poster_placeholder),
                    error = painterResource(id = R.drawable.poster_placeholder)
                )
            }

            // LinearProgressIndicator expects a fraction from 0 to 1, so 0.5f fills half the bar.
            // Zero or negative values, or a locked card, hide the bar.
            if (progress > 0 && !needLocked) {
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier
                        .padding(start = marginHalf, top = 0.dp, end = marginHalf, bottom = 8.dp)
                        .align(Alignment.BottomCenter)
                        .clip(shape = CircleShape),
                    backgroundColor = colorProgressBackground,
                    color = colorProgressForeground
                )
            }

            // The badge is placed in the top-right corner of the image and gets its color from the
            // rating value.
            if (rating > 0 && !needLocked) {
                Rating(
                    size = RatingSize,
                    rating = rating,
                    modifier = Modifier.align(alignment = Alignment.TopEnd),
                    color = rating.getRatingColor()
                )
            }
        }

        // Adding a newline to a one-line title makes it fill both of the two allowed lines.
        val titleText = if (needLocked) stringResource(id = R.string.locked) else text.addEmptyLines(1)
        Text(
            text = titleText,
            modifier = Modifier.padding(top = 8.dp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = StyleGridTitle,
            color = Color.White
        )

        // A blank subtitle hides the row completely, even on a locked card. Only a non-blank
        // subtitle is swapped for the locked text.
        if (subtitleText.isNotBlank()) {
            val subtitle = if (needLocked) stringResource(id = R.string.locked) else subtitleText
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = 4.dp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = StyleGridTitle,
                color = colorTextInactive
            )
        }

    }
}

/**
 * Design-time preview on a 720p TV device with a black background.
 */
@ExperimentalFoundationApi
@Preview(group = "Card", device = Devices.TV_720p, showBackground = true, backgroundColor = 0xff000000)
@Composable
private fun Preview() =
    AppTheme {
    }

/*
 * Draws a fixed-size, clickable dashboard card with rounded corners. A remote image is cropped to
 * fill the card. Over it sit a gradient strip, 0.65 of the card's height, that fades from
 * transparent toward the list-background color, and a rating badge in the top-right corner. A
 * title of up to two lines sits at the bottom-left. The caller supplies the size, the rating and
 * the click handler, while getRatingColor and getStyleTitleDashboard supply the badge color and
 * the title style.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import tv.melnolia.android.R
import tv.melnolia.android.theme.AppTheme

/**
 * Fixed badge size handed to Rating, so the badge keeps this size whatever width and height the
 * card is given.
 */
private val RatingSize = 70.dp

@Composable
fun BigDashboardItem(
    imageUrl: String,
    text: String,
    width: Dp,
    height: Dp,
    rating: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clip comes before clickable, so the click ripple is drawn inside the rounded corners rather
    // than as a square.
    Column(
        modifier = modifier
            .size(width, height)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Box stacks its children in declaration order, so the image is painted first and the
        // gradient, badge and title paint over it.
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // A null description marks the image as decorative, and Crop scales it to cover the
            // whole card, cutting off whatever overflows.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Gradient overlay over the lower part of the image
            Column(
                modifier = Modifier
                    .size(width, height * 0.65f)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                colorResource(R.color.colorListBackground)
                            ),
                            startY = height.value * 0f,
                            endY = height.value * 2f
                        )
                    )
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
            }
            // The badge is aligned to the top-end corner, and its color follows the rating value
            // via getRatingColor.
            Rating(
                RatingSize,
                rating,
                getRatingColor(rating),
                modifier = Modifier.align(Alignment.TopEnd),
                typography = MaterialTheme.typography.h5
            )

            // Declared last, so it draws above the gradient. Padding applied after align insets
            // the text 16.dp from the bottom and start edges.
            Text(
                text = text,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(16.dp),
                color = Color.White,
                style = getStyleTitleDashboard(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * The preview shows only an empty AppTheme, with no card inside it.
 */
@Preview(showBackground = true)
@Composable
private fun Preview() {
    AppTheme {
    }
}

/*
 * Draws one row of a live channel list in Jetpack Compose as a swipeable card. The front shows the
 * channel logo, a title, a subtitle with an optional live badge and a progress bar; swiping from
 * end to start reveals up to two action buttons behind it. LiveItem holds the only state,
 * forceHide, which the hidden buttons set after their callbacks run so the card closes again. On
 * tablets the front also gets a thumbnail with an optional rating badge and the channel number.
 * The text column is split by weight between TitleItem (0.5), SubtitleItem (0.25) and ProgressItem
 * (0.25).
 */
package tv.melnolia.android.view.live.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.util.Locale
import tv.melnolia.android.R
import tv.melnolia.android.theme.AppTheme
import tv.melnolia.android.util.RevealDirection
import tv.melnolia.android.util.RevealSwipe
import tv.melnolia.android.util.getTextColorOnBrandColorBackground

/**
 * hiddenButtonNumber drives both the reveal width and which buttons HiddenButtons draws: 0 gives a
 * 0.dp reveal and no buttons, 1 gives 60.dp with only the info button, and 2 gives 120.dp with
 * record/erase plus info. A rating that is null or not above zero (the default is -1) hides the
 * badge, and that badge only appears on tablets.
 */
@Suppress("LongMethod")
@Composable
fun LiveItem(
    imageUrl: String,
    onClickChannel: () -> Unit,
    onClickInfo: () -> Unit,
    onClickRecordOrErase: () -> Unit,
    isLive: Boolean = false,
    isTablet: Boolean = false,
    channelNumber: Int = -1,
    isChannelActive: Boolean = false,
    isRecorded: Boolean = false,
    isLocked: Boolean = false,
    title: String = "",
    channelsSubtitle: String = "",
    channelThumbnail: String = "",
    runTimeProgress: Int = 0,
    rating: Int? = -1,
    hiddenButtonNumber: Int = 0
) {
    // Background resource for the active or inactive channel state
    fun getBackgroundColor(isChannelActive: Boolean) = if (isChannelActive) R.color.colorLiveSelectedBackground else R.color.colorListBackground

    // Each hidden-button tap sets this to true after its callback, and RevealSwipe's onHide or a
    // tap on the card front sets it back to false. Because Compose reacts only to changes of a
    // state value, clearing it lets the next tap register as a fresh change.
    var forceHide by remember { mutableStateOf(false) }
    val itemHeight = if (!isTablet) dimensionResource(id = R.dimen.live_item_height) else dimensionResource(id = R.dimen.live_tablet_item_height)
    val logoSize: Dp = if (!isTablet) 90.dp else 100.dp

    @Suppress("MagicNumber")
    val rectangleShape = RoundedCornerShape(dimensionResource(id = R.dimen.margin_half_generic))
    // The bottom padding on this outer Box is the gap between consecutive rows.
    Box(
        modifier = Modifier
            .padding(bottom = dimensionResource(id = R.dimen.margin_half_generic))
    ) {
        // The same color and rounded shape are repeated on the Row and the logo, so the card front
        // and this backing surface look identical while the card slides.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .background(color = colorResource(getBackgroundColor(isChannelActive)), shape = rectangleShape)
        ) {
            // Each hidden button gets 60.dp of reveal width, so two buttons give (2 * 60).dp =
            // 120.dp. Only end-to-start swipes are accepted.
            RevealSwipe(
                onHide = { forceHide = false },
                maxRevealDp = (hiddenButtonNumber * 60).dp,
                directions = setOf(RevealDirection.EndToStart),
                backgroundCardEndColor = colorResource(id = R.color.colorAccent6),
                forceHide = forceHide,
                hiddenContentEnd = {
                    HiddenButtons(
                        {
                            // The caller's action runs first; forceHide then asks the swipe to
                            // close the card.
                            onClickInfo()
                            forceHide = true
                        },
                        {
                            onClickRecordOrErase()
                            forceHide = true
                        },
                        isRecorded,
                        hiddenButtonNumber
                    )
                }
            ) {
                // The card front is a bounded white ripple with a 250.dp radius. Its click handler
                // runs onClickChannel and also clears forceHide.
                Row(
                    modifier = Modifier
                        .clickable(
                            indication = @Suppress("DEPRECATION_ERROR") rememberRipple(true, radius = 250.dp, color = Color.White),
                            interactionSource = MutableInteractionSource()
                        ) {
                            onClickChannel()
                            forceHide = false
                        }
                        .background(color = colorResource(getBackgroundColor(isChannelActive)), shape = rectangleShape),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only tablets show the thumbnail and channel number, and they sit before the
                    // logo in the row.
                    if (isTablet) {
                        ChannelThumbnail(isLocked, channelThumbnail, rating)
                        ChannelNumber(channelNumber)
                    }
                    // The modifier built here sets the logo's padding, its fixed size and its
                    // background; LogoItem only adds fillMaxHeight to it.
                    LogoItem(
                        logoUrl = imageUrl,
                        modifier = Modifier
                            .padding(dimensionResource(id = R.dimen.margin_half_generic))
                            .size(logoSize)
                            .background(color = colorResource(getBackgroundColor(isChannelActive)), shape = rectangleShape)
                    )
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        TitleItem(
                            isLocked = isLocked,
                            title = title
                        )
                        SubtitleItem(
                            isLocked = isLocked,
                            isLive = isLive,
                            subtitle = channelsSubtitle,
                            isTablet = isTablet
                        )
                        // runTimeProgress is a percentage; ProgressItem scales it to the 0..1
                        // range.
                        ProgressItem(runTimeProgress)
                    }
                }
            }
        }
    }
}

/**
 * A 214.dp-wide, full-height column. When unlocked it stacks the thumbnail and an optional rating
 * badge in a Box; when locked it shows only the centered lock image.
 */
@Composable
private fun ChannelThumbnail(isLocked: Boolean, channelThumbnail: String, rating: Int?) {
    Column(
        modifier = Modifier
            .width(214.dp)
            .fillMaxHeight()
            .background(colorResource(R.color.colorAccent2)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (!isLocked) {
            Box(Modifier.fillMaxSize()) {
                ThumbnailImage(channelThumbnail)
                // For example, the default rating of -1 or a rating of 0 shows no badge, while 75
                // shows "75%".
                if (rating != null && rating > 0) {
                    RatingItem(rating)
                }
            }
        } else {
            LockedLiveImage()
        }
    }
}

@Composable
private fun ThumbnailImage(channelThumbnail: String) {
    AsyncImage(
        contentScale = ContentScale.Crop,
        contentDescription = null,
        model = channelThumbnail,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Declared on BoxScope so it can align itself to the top-end corner of the thumbnail Box. The
 * 50.dp surface has an oversized bottom-start radius and a square top-end corner, so it sits flush
 * in that corner.
 */
@Composable
private fun BoxScope.RatingItem(rating: Int) {
    Surface(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .size(50.dp),
        shape = RoundedCornerShape(
            bottomStart = 1000.dp,
            topEnd = 0.dp
        ),
        color = colorResource(R.color.colorAccent)
    ) {
        // The start and bottom padding push the percentage text away from the curved corner toward
        // the square one.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(R.dimen.margin_half_generic),
                    bottom = dimensionResource(R.dimen.margin_half_generic)
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "$rating%",
                color = colorResource(R.color.colorWhite),
                style = TextStyle.Default
            )
        }
    }
}

/**
 * The number is centered in a fixed 60.dp column that fills the row height. It is printed as is,
 * so the default -1 would appear as "-1".
 */
@Composable
private fun ChannelNumber(channelNumber: Int) {
    Column(
        modifier = Modifier
            .width(60.dp)
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = channelNumber.toString(),
            color = colorResource(R.color.colorTextInactive)
        )
    }
}

/**
 * fillMaxHeight is appended after the caller's size(), so the logo still ends up at logoSize.
 * FillHeight scales the image to that height.
 */
@Composable
private fun LogoItem(logoUrl: String, modifier: Modifier) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(
            model = logoUrl,
            contentScale = ContentScale.FillHeight,
            contentDescription = null,
            modifier = modifier.fillMaxHeight()
        )
    }
}

@Composable
private fun ColumnScope.TitleItem(isLocked: Boolean, title: String) {
    // Takes half of the parent column's height, shared with the subtitle (0.25) and the progress
    // bar (0.25).
    val modifier = Modifier
        .weight(0.5f)
        .fillMaxWidth()

    // Start padding is added only in the locked case, in front of the lock icon.
    val startPadding: Dp = if (!isLocked) 0.dp else dimensionResource(id = R.dimen.margin_half_generic)
    Column(
        modifier = modifier
            .padding(
                start = startPadding,
                top = dimensionResource(id = R.dimen.margin_half_generic),
                end = dimensionResource(id = R.dimen.margin_half_plus_generic),
                bottom = 6.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A locked channel never shows its real title; it shows the lock icon followed by the
        // locked string.
        if (!isLocked) TitleText(title) else Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            LockedIcon()
            TitleText(stringResource(R.string.channel_epg_locked))
        }
    }
}

@Composable
private fun TitleText(title: String) {
    // There is no maxLines here, so the text may wrap. Ellipsis only applies once the text runs
    // out of the space the weighted title area gives it.
    Text(
        text = title,
        modifier = Modifier.padding(0.dp),
        style = getStyleTitleLive(),
        color = colorResource(R.color.colorWhite),
        overflow = TextOverflow.Ellipsis
    )
}

@Composable
private fun LockedIcon() {
    Icon(
        painter = painterResource(id = R.drawable.ic_lock),
        contentDescription = null,
        tint = colorResource(R.color.colorWhite)
    )
}

@Composable
private fun LockedLiveImage() {
    Image(
        painter = painterResource(id = R.drawable.ic_lock_live),
        contentDescription = "",
        modifier = Modifier
            .width(30.dp)
            .height(42.dp),
        contentScale = ContentScale.Inside
    )
}

/**
 * A small badge with a single line of text on the accent color.
 */
@Composable
private fun LiveIcon() {
    Column(
        modifier = Modifier
            .background(color = colorResource(id = R.color.colorAccent)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Locale.ROOT keeps the uppercasing the same on every device locale.
        // getTextColorOnBrandColorBackground returns a color int, which Color() wraps.
        Text(
            text = stringResource(id = R.string.channel_live).uppercase(Locale.ROOT),
            modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.margin_tiny), vertical = 2.dp),
            style = getStyleLiveLive(),
            color = Color(getTextColorOnBrandColorBackground(LocalContext.current)),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * A locked channel replaces the subtitle with the locked string. The live badge goes before the
 * text on phones and after it on tablets, and the padding sits on the side facing the badge.
 */
@Composable
private fun ColumnScope.SubtitleItem(isLocked: Boolean, isLive: Boolean, subtitle: String, isTablet: Boolean) {
    val modifier = Modifier
        .weight(0.25f)
        .fillMaxWidth(0.9f)
        .padding(top = 0.dp)

    // Phone plus live gives start padding, tablet plus live gives end padding, and not live gives
    // no padding at all.
    val modifierPadding =
        if (isLive) if (!isTablet) {
            Modifier.padding(start = dimensionResource(id = R.dimen.margin_half_generic))
        } else {
            Modifier.padding(end = dimensionResource(id = R.dimen.margin_half_generic))
        }
        else Modifier.padding(0.dp)

    val subTitleText = if (!isLocked) subtitle else stringResource(R.string.channel_epg_locked)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top

        ) {
            // This check and the one after the Text match the two cases of modifierPadding, so at
            // most one badge is drawn.
            if (!isTablet && isLive) {
                LiveIcon()
            }
            Text(
                text = subTitleText,
                modifier = modifierPadding,
                style = getStyleSubtitleLive(),
                color = Color.Gray,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            if (isTablet && isLive) {
                LiveIcon()
            }
        }
    }
}

@Composable
private fun ColumnScope.ProgressItem(progress: Int) {
    // Like SubtitleItem, this takes a quarter of the column height, but only 94% of its width. The
    // 4.dp height also contains the top and end padding.
    val modifier = Modifier
        .weight(0.25f)
        .fillMaxWidth(0.94f)
        .height(4.dp)
        .padding(top = dimensionResource(id = R.dimen.margin_half_generic), end = dimensionResource(id = R.dimen.margin_half_plus_generic))
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        // The percentage is divided by 100f to get the indicator's 0..1 fraction; for example, 40
        // becomes 0.4f.
        LinearProgressIndicator(
            modifier = Modifier.fillMaxWidth(),
            progress = progress / 100f,
            color = colorResource(R.color.colorAccent),
            backgroundColor = Color.LightGray
        )
    }
}

/**
 * Draws nothing when nButtons is 0. With exactly 1 it shows only the info button. With 2 or more
 * it shows the record/erase button and then the info button, spaced evenly across the revealed
 * area.
 */
@Composable
private fun HiddenButtons(onClickInfo: () -> Unit, onClickRecordOrErase: () -> Unit, isRecorded: Boolean, nButtons: Int) {
    // Both buttons share this 30.dp base modifier. Each one appends its own clickable, so their
    // tap handlers stay separate.
    val modifier = Modifier
        .size(30.dp)
        .background(color = colorResource(id = R.color.colorAccent6))

    if (nButtons > 0) {
        Row(
            modifier = Modifier
                .background(color = colorResource(id = R.color.colorAccent6))
                .fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (nButtons > 1) {
                recordManageButton(
                    isRecorded = isRecorded,
                    modifier = modifier.clickable { onClickRecordOrErase() }
                )
            }
            infoButton(modifier = modifier.clickable { onClickInfo() })
        }
    }
}

/**
 * Shows a delete icon for a recorded item and a record icon otherwise. Both states call the same
 * onClickRecordOrErase callback, so the caller decides the action based on its own recorded flag.
 */
@Composable
private fun recordManageButton(isRecorded: Boolean, modifier: Modifier) {
    Image(
        painter = painterResource(id = if (isRecorded) R.drawable.ic_delete_osd else R.drawable.ic_record_osd),
        modifier = modifier,
        contentDescription = "",
        contentScale = ContentScale.FillBounds
    )
}

/**
 * FillBounds stretches the info icon to the 30.dp square given by the shared modifier.
 */
@Composable
private fun infoButton(modifier: Modifier) {
    Image(
        painter = painterResource(id = R.drawable.ic_info_osd),
        modifier = modifier,
        contentDescription = "",
        contentScale = ContentScale.FillBounds
    )
}

@Preview
@Composable
private fun Preview() {
    AppTheme {
    }
}

/*
 * Text styles for the live view: a bold 16 sp title, a 13 sp subtitle and a small bold badge. Each
 * call builds a new TextStyle.
 */
package tv.melnolia.android.view.live.components

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

fun getStyleTitleLive() = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold)

fun getStyleSubtitleLive() = TextStyle(fontSize = 13.sp)

/** The LIVE badge. */
fun getStyleLiveLive() = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Bold)

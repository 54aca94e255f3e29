/*
 * Wraps content in a Material 2 theme and a Material 3 theme that both use the same three color
 * resources, so components from either library get matching dark colors.
 */
package tv.melnolia.android.theme

import androidx.compose.material.darkColors
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import tv.melnolia.android.R
import androidx.compose.material.MaterialTheme as Material2Theme
import androidx.compose.material3.MaterialTheme as Material3Theme

/** The app's dark theme, for the Material 2 and Material 3 components alike. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val accent = colorResource(R.color.colorAccent)
    val background = colorResource(R.color.colorWindowBackground)
    val surface = colorResource(R.color.colorListBackground)
    // The Material 3 theme sits inside the Material 2 one so content sees both. In each, the
    // accent color serves as both primary and secondary.
    Material2Theme(colors = darkColors(primary = accent, secondary = accent, background = background, surface = surface)) {
        Material3Theme(
            colorScheme = darkColorScheme(primary = accent, secondary = accent, background = background, surface = surface),
            content = content
        )
    }
}

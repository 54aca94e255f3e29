/*
 * Holds one reusable composable lambda that renders SmallDashboardItem. The item wraps a fixed
 * LiveStream named "Demo Channel", with a null first Wrap argument. It uses the plain Modifier and
 * a click handler that does nothing.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

object ComposableSingletonsSmallDashboardItemKt {
    internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(-985537051, false,
        @Composable {
            SmallDashboardItem(
                Wrap.LiveStream(
                    null,
                    LiveStream("s10", "Demo Channel", "color1", 1, "genre 1", 1)
                ),
                Modifier,
                onItemClick = {}
            )
        }) as (Composer, Int) -> Unit
}

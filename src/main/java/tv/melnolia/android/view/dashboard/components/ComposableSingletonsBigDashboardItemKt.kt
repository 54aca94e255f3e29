/*
 * Holds one reusable composable lambda that renders BigDashboardItem. The item wraps a fixed Epg
 * entry named "Awesome epg" whose other fields are mostly empty strings and zeros. The first Wrap
 * argument is null and the click handler does nothing.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import tv.melnolia.common.model.entity.Epg

object ComposableSingletonsBigDashboardItemKt {
    internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(-985531896,
        false, @Composable {
        BigDashboardItem(
            Wrap.Epg(
                null,
                Epg(
                    "", "", "", "", 0, 0,
                    0, true, "Awesome epg", 1, EpgMapping("", "", 0, 0, 0, ""),
                    "", "epg_0", "", "", "",
                    "", 0, 0, "", ""
                )

            ), Modifier, onItemClick = {}
        )
    }) as (Composer, Int) -> Unit
}

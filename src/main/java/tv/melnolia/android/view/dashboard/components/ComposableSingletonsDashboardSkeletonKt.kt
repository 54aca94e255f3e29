/*
 * Holds one reusable composable lambda that passes its Modifier to PlaceholderItem and draws
 * nothing else. It is created once on the object and shared.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

object ComposableSingletonsDashboardSkeletonKt {
    internal val lambda_1: (Modifier, Composer, Int) -> Unit =
        composableLambdaInstance(-985533522, false, @Composable { modifier: Modifier ->
            PlaceholderItem(modifier)
        }) as (Modifier, Composer, Int) -> Unit
}

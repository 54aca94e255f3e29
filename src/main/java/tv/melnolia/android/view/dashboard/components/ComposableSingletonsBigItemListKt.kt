/*
 * Holds two reusable composable lambdas. lambda_1 draws a PlaceholderItem with the Modifier it
 * receives. lambda_2 calls LazyGridDefaultSpan with no arguments. Each is created once on the
 * object and shared by every caller.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

object ComposableSingletonsBigItemListKt {
    internal val lambda_1: (Modifier, Composer, Int) -> Unit =
        composableLambdaInstance(-985533343, false, @Composable { modifier: Modifier ->
            PlaceholderItem(modifier)
        }) as (Modifier, Composer, Int) -> Unit

    internal val lambda_2: (Composer, Int) -> Unit =
        composableLambdaInstance(-985538205, false, @Composable {
            LazyGridDefaultSpan()
        }) as (Composer, Int) -> Unit
}

/*
 * Holds one composable lambda whose body is empty, so invoking it emits no UI at all.
 */
package tv.melnolia.android.view.dashboard.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsSkeletonLoaderKt {
    internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(-985533914, false,
        @Composable {
        }) as (Composer, Int) -> Unit
}

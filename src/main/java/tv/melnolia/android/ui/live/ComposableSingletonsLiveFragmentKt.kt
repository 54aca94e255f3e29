/*
 * Builds three composable lambdas once, when the object is first used, and keeps them as shared
 * singletons so callers reuse the same instances rather than creating new ones on each
 * composition.
 */
package tv.melnolia.android.ui.live

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsLiveFragmentKt {
  /**
   * Typed for a lazy grid item body, which also receives an item index.
   */
  internal val lambda_1: Function4<LazyGridItemScope, Int, Composer, Int, Unit> =
      composableLambdaInstance(-985540623, false,
      ComposableSingletonsLiveFragmentKt1) as Function4<LazyGridItemScope, Int, Composer, Int, Unit>

  internal val lambda_2: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-985540528, false,
      ComposableSingletonsLiveFragmentKt2) as Function2<Composer, Int, Unit>

  internal val lambda_3: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-985546681, false,
      ComposableSingletonsLiveFragmentKt3) as Function2<Composer, Int, Unit>
}

/*
 * Holds shared composable content slots as singletons, each built once when the object is first
 * loaded and then reused by every reader instead of being rebuilt on each recomposition. Most
 * slots wrap a lambda object's INSTANCE through composableLambdaInstance with a fixed integer key
 * and cast the result to the slot's function type. The rest define their icon content inline.
 * Slots typed with a RowScope receiver need a RowScope to be invoked, and lambda_13 receives
 * PaddingValues from whoever calls it.
 */
package com.evlevan.remixlive.compose.views

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.evlevan.remixlive.R

// Slots without an inline body wrap the generated lambda classes of this file.
object `ComposableSingletons$UnmixEditStemsKt` {
    /**
     * The cast is needed because composableLambdaInstance returns a ComposableLambda rather than
     * the plain composable function type declared for the slot.
     */
    internal val lambda_1: @Composable () -> Unit =
        composableLambdaInstance(-1375419926, false, `ComposableSingletons$UnmixEditStemsKt$1`.INSTANCE) as @Composable () -> Unit

    internal val lambda_2: @Composable () -> Unit =
        composableLambdaInstance(-1756410, false, `ComposableSingletons$UnmixEditStemsKt$7`.INSTANCE) as @Composable () -> Unit

    internal val lambda_3: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-829237258, false, `ComposableSingletons$UnmixEditStemsKt$8`.INSTANCE) as @Composable RowScope.() -> Unit

  /**
   * The redo icon gets a localized contentDescription, so screen readers announce it, unlike the
   * forward icon in lambda_8.
   */
  internal val lambda_4: @Composable RowScope.() -> Unit = lambda@{
    Icon(
      painter = painterResource(R.drawable.vector_redo),
      contentDescription = stringResource(R.string.redo)
    )
  }

    internal val lambda_5: @Composable RowScope.() -> Unit =
        composableLambdaInstance(423560558, false, `ComposableSingletons$UnmixEditStemsKt$10`.INSTANCE) as @Composable RowScope.() -> Unit

    internal val lambda_6: @Composable () -> Unit =
        composableLambdaInstance(-1659999529, false, `ComposableSingletons$UnmixEditStemsKt$11`.INSTANCE) as @Composable () -> Unit

    internal val lambda_7: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-1899397749, false, `ComposableSingletons$UnmixEditStemsKt$12`.INSTANCE) as @Composable RowScope.() -> Unit

  /**
   * A null contentDescription marks this icon as decorative, so accessibility services skip it.
   */
  internal val lambda_8: @Composable () -> Unit = lambda@{
    Icon(
      painter = painterResource(R.drawable.vector_forward),
      contentDescription = null
    )
  }

    internal val lambda_9: @Composable () -> Unit =
        composableLambdaInstance(-1540515370, false, `ComposableSingletons$UnmixEditStemsKt$14`.INSTANCE) as @Composable () -> Unit

    internal val lambda_10: @Composable () -> Unit =
        composableLambdaInstance(784704498, false, `ComposableSingletons$UnmixEditStemsKt$2`.INSTANCE) as @Composable () -> Unit

  /**
   * The icon is labelled with the reset_zoom string so it is announced to accessibility services.
   */
  internal val lambda_11: @Composable RowScope.() -> Unit = lambda@{
    Icon(
      painter = painterResource(R.drawable.vector_zoom_100),
      contentDescription = stringResource(R.string.reset_zoom)
    )
  }

    internal val lambda_12: @Composable () -> Unit =
        composableLambdaInstance(-934670344, false, `ComposableSingletons$UnmixEditStemsKt$4`.INSTANCE) as @Composable () -> Unit

    /**
     * Unlike the other slots, this one takes a PaddingValues argument that its caller must pass.
     */
    internal val lambda_13: @Composable (PaddingValues) -> Unit =
        composableLambdaInstance(-868278607, false, `ComposableSingletons$UnmixEditStemsKt$5`.INSTANCE) as @Composable (PaddingValues) -> Unit

    internal val lambda_14: @Composable () -> Unit =
        composableLambdaInstance(1620828019, false, `ComposableSingletons$UnmixEditStemsKt$6`.INSTANCE) as @Composable () -> Unit

}

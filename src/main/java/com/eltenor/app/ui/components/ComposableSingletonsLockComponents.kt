/*
 * Holds four composable lambdas, each built once by composableLambdaInstance with a fixed key and
 * kept in this object so every composition reuses the same instance. Two accept a RowScope plus
 * the Composer and change flags, and two accept only the Composer and flags. None of them draws
 * anything; each only tests its flags and may skip to its group end.
 */
package com.eltenor.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Shared composable lambda instances used by the lock components, each created
 * once with a fixed key and reused across compositions.
 */
@Suppress("UNCHECKED_CAST")
internal object LockComponentsSingletons {
    /**
     * The RowScope argument is ignored, so the result never depends on which row hosts it.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1256708625, false) { _: RowScope, composer: Composer, changed: Int ->
            // Skips recomposition when the inputs are unchanged.
            if ((changed and 81) == 16 && composer.skipping) composer.skipToGroupEnd()
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * This has the same body as lambda_1 but its own key, so the two remain distinct instances.
     */
    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2076794827, false) { _: RowScope, composer: Composer, changed: Int ->
            // Skips recomposition when the inputs are unchanged.
            if ((changed and 81) == 16 && composer.skipping) composer.skipToGroupEnd()
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * With no scope parameter, the skip test checks changed against a different mask and expected
     * value than the row lambdas use.
     */
    internal val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1037883218, false) { composer: Composer, changed: Int ->
            // Skips recomposition when the inputs are unchanged.
            if ((changed and 11) == 2 && composer.skipping) composer.skipToGroupEnd()
        } as Function2<Composer, Int, Unit>

    /**
     * This matches lambda_3 apart from its key; when the skip test fails, the body emits nothing
     * and returns.
     */
    internal val lambda_4: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1324769303, false) { composer: Composer, changed: Int ->
            // Skips recomposition when the inputs are unchanged.
            if ((changed and 11) == 2 && composer.skipping) composer.skipToGroupEnd()
        } as Function2<Composer, Int, Unit>
}

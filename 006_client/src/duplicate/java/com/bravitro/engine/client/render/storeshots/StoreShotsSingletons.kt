/*
 * Holds one shared composable lambda, created when the object is first accessed, that draws
 * ActionButton3 with an empty lambda argument.
 */
package com.bravitro.engine.client.render.storeshots

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.ActionButton3

object StoreShotsSingletons {

    val storeShotsLambda: @Composable () -> Unit = { storeShotsContent() }

    @Composable
    private fun storeShotsContent() {
        ActionButton3({})
    }
}

package com.bravitro.engine.client.render.storeshots

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.MenuButton

/**
 * Composable lambda used by the store shots: a [MenuButton] whose click does nothing.
 */
internal object RenderStoreShotsSingletons {

    /**
     * Built once, so every caller shares the same lambda instance.
     */
    val composableLambda: @Composable () -> Unit = @Composable { MenuButton(::doNothing) }

    private fun doNothing() {}
}

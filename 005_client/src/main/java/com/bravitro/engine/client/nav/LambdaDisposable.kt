/*
 * A Compose effect result that runs the stored action each time dispose is called.
 */
package com.bravitro.engine.client.nav

import androidx.compose.runtime.DisposableEffectResult

class LambdaDisposable(private val action: () -> Unit) : DisposableEffectResult {
    override fun dispose() {
        action()
    }
}

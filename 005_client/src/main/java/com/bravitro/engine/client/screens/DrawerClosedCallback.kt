/*
 * Suspending function object that calls onClosed only when the drawer's current value is Closed at
 * the moment of invocation; the scope argument is not read.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import kotlinx.coroutines.CoroutineScope

internal class DrawerClosedCallback(
    private val drawerState: DrawerState,
    private val onClosed: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (drawerState.currentValue == DrawerValue.Closed) onClosed()
    }
}

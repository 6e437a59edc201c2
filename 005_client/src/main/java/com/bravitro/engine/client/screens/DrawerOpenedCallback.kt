/*
 * Suspending function object that calls onOpened when the drawer's target value is Open, so it can
 * fire while the opening is still under way.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import kotlinx.coroutines.CoroutineScope

internal class DrawerOpenedCallback(
    private val drawerState: DrawerState,
    private val onOpened: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (drawerState.targetValue == DrawerValue.Open) onOpened()
    }
}

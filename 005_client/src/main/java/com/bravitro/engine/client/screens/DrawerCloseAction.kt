/*
 * Suspending function object that closes the held drawer through DrawerState.close; the passed
 * coroutine scope is not read.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class DrawerCloseAction(private val drawerState: DrawerState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.close()
    }
}

/*
 * Task that calls sweepLeftoverCopiesAtStart when invoked, using no constructor state and nothing
 * from its scope.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.platform.sweepLeftoverCopiesAtStart
import kotlinx.coroutines.CoroutineScope

internal class StartupTask : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sweepLeftoverCopiesAtStart()
    }
}

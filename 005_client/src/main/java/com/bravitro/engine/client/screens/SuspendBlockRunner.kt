package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

/** Runs a zero-arg suspend [block] as the body of a coroutine scope. */
internal class SuspendBlockRunner(private val block: suspend () -> Unit) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is ignored; the block runs in whatever context the caller invoked this
     * from.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        block.invoke()
    }
}

/*
 * Suspend function object whose invocation calls pickFolder with its picked and cancel callbacks.
 */
package com.bravitro.engine.client.screens

internal class StringCallbackCoroutine(
    private val onPicked: (String) -> Unit,
    private val onCancel: () -> Unit
) : suspend () -> Unit {
    override suspend fun invoke() { pickFolder(onPicked, onCancel) }
}

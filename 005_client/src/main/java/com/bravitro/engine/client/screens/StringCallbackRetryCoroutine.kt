/*
 * Invoking this suspend function forwards both stored callbacks, unchanged, to pickFolder.
 */
package com.bravitro.engine.client.screens

internal class StringCallbackRetryCoroutine(
    private val onPicked: (String) -> Unit,
    private val onCancel: () -> Unit
) : suspend () -> Unit {
    override suspend fun invoke() { pickFolder(onPicked, onCancel) }
}

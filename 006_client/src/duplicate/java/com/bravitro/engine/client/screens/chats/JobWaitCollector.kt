/*
 * Each emission only triggers a wait. It suspends until the owner's current job finishes, then
 * consumes the gating decision the owner held back.
 */
package com.bravitro.engine.client.screens.chats

import kotlinx.coroutines.flow.FlowCollector

/**
 * Waits for the owner's pending job, then applies a gating decision
 * that was held back.
 */
internal class JobWaitCollector(
    private val owner: ChatScreenComponent,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // With no job set this continues at once; the emitted number itself is never read.
        owner.job?.join()
        // Only while offline on this folder's account; the held decision
        // is cleared and applied once.
        if (!owner.networkClient.isConnected && owner.networkClient.accountId == owner.folderId) {
            val gate = owner.deviceGated
            owner.deviceGated = null
            if (gate != null) owner.applyGating(gate)
        }
    }
}

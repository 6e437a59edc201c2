/*
 * Registers a JVM shutdown hook that saves navigation state with persistState on the AWT event
 * thread and waits at most two seconds for it. The hook thread and the queued save share one
 * AtomicBoolean. Cancelling, a timeout or an interrupt clears it, so a save that runs late skips
 * the write. The returned lambda cancels the save and removes the hook.
 */
package com.bravitro.engine.client.storage

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.statekeeper.StateKeeperDispatcher
import java.awt.EventQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

fun registerShutdownSave(
    dispatcher: StateKeeperDispatcher,
    fileName: String,
): () -> Unit {
    val active = AtomicBoolean(true)
    val logger = Logger.withTag("DesktopStateKeeper")
    val hook = Thread({
        saveWithTimeout(active, logger, dispatcher, fileName)
    }, "$fileName-navigation-shutdown")

    Runtime.getRuntime().addShutdownHook(hook)
    return { cancelShutdownSave(active, hook) }
}

private fun saveWithTimeout(
    active: AtomicBoolean,
    logger: Logger,
    dispatcher: StateKeeperDispatcher,
    fileName: String,
) {
    val completed = CountDownLatch(1)
    EventQueue.invokeLater {
        try {
            // The flag is checked on the event thread, so a cancel or timeout that clears it first
            // makes this task skip the write.
            if (active.get()) persistState(dispatcher, fileName)
        } finally {
            completed.countDown()
        }
    }
    try {
        // When await times out, clearing active keeps the queued task from writing if the event
        // thread reaches it later, and the hook returns so shutdown goes on.
        if (!completed.await(2, TimeUnit.SECONDS)) {
            active.set(false)
            logger.w { "Navigation save did not finish within two seconds for $fileName; shutdown continuing" }
        }
    } catch (_: InterruptedException) {
        active.set(false)
        Thread.currentThread().interrupt()
    }
}

private fun cancelShutdownSave(active: AtomicBoolean, hook: Thread) {
    // Active is cleared before removal, so a hook that has already started still skips the save
    // when removal fails.
    active.set(false)
    try {
        Runtime.getRuntime().removeShutdownHook(hook)
    } catch (_: IllegalStateException) {
        // JVM shutdown has already begun; the hook can no longer be removed.
    }
}

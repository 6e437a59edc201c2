/*
 * Writes bytes to a path as a suspendable function object, using runInterruptible so cancellation
 * interrupts the blocking write.
 */
package com.bravitro.engine.client.mirror

import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runInterruptible
import com.bravitro.engine.client.storage.writeBytes

internal class ByteFileWriter(private val path: String, private val bytes: ByteArray) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runInterruptible {
            writeBytes(path, bytes)
        }
    }

    private fun writeBytes(path: String, bytes: ByteArray) {
        // Paths.get selects the imported Path overload instead of recursing here.
        writeBytes(Paths.get(path), bytes)
    }
}

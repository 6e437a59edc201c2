/*
 * Caps for saved state; StateFileStore checks MAX_FILE_BYTES on every snapshot read and write.
 */
package com.bravitro.engine.client.screens.state

object StateLimits {
    const val MAX_ENTRY_BYTES = 4194304

    const val MAX_FILE_BYTES = 22020096

    const val MAX_ENTRIES = 20
}

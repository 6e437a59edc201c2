package com.bravitro.engine.client.solana

import java.io.File

/**
 * The wallet away mode acts through. It is configured when the `engine.wallet.path` setting names a
 * wallet file on this machine; without one the away status is not followed.
 */
object WalletTransactionManager {
    fun isWalletConfigured(): Boolean = System.getProperty("engine.wallet.path")?.let { File(it).isFile } == true
}

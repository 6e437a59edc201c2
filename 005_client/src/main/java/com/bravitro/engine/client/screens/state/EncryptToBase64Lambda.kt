/*
 * Binds a cipher, a text and associated data when constructed, so each call of the suspend
 * function repeats the same encryption.
 */
package com.bravitro.engine.client.screens.state

import dev.whyoleg.cryptography.operations.IvAuthenticatedCipher
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.coroutines.CoroutineScope

/** Encrypts the plain text with the cipher and returns the result as Base64. */
internal class EncryptToBase64Lambda(
    private val cipher: IvAuthenticatedCipher,
    private val plainText: String,
    private val associatedData: ByteArray,
) : suspend (CoroutineScope) -> String {
    /**
     * The scope goes unused, and the encryption is blocking, so the calling thread waits even
     * though the function is suspend.
     */
    @OptIn(ExperimentalEncodingApi::class)
    override suspend fun invoke(scope: CoroutineScope): String =
        Base64.Default.encode(cipher.encryptBlocking(plainText.encodeToByteArray(), associatedData))
}

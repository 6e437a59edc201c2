package com.bravitro.engine.client.screens.state

/**
 * Encrypts and decrypts data together with associated data.
 */
interface CipherOperations {
    suspend fun encrypt(plaintext: ByteArray, associatedData: ByteArray): ByteArray

    /**
     * Takes the output of encrypt, tag included, with the same associated data.
     */
    suspend fun decrypt(ciphertextAndTag: ByteArray, associatedData: ByteArray): ByteArray
}

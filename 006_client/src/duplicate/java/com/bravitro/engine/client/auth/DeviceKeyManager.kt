/*
 * Keeps one P-256 ECDSA key pair per device, and uses it to export the public key and to sign
 * data, both as unpadded URL-safe Base64. The pair is loaded once and cached in a volatile field.
 * A monitor guards loading within the process, and a file lock guards it across processes. On
 * first use the pair is generated and written to the key file, encrypted through AesGcmCipher
 * under a passphrase kept in KeyValueStore. Later runs decrypt that file instead, and a new
 * passphrase may only be made while no key file exists.
 */
package com.bravitro.engine.client.auth

import com.bravitro.engine.client.storage.AppStorage
import java.io.File
import java.io.RandomAccessFile
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.runInterruptible

internal object DeviceKeyManager {
    /**
     * Stays null until the first load; it is read without locking, so later calls skip the IO
     * dispatcher and both locks.
     */
    @Volatile private var cachedKeyPair: KeyPair? = null

    private val keyFile: File get() = AppStorage.deviceKeyFile()

    suspend fun encodePublicKey(): String =
        Base64.getUrlEncoder()
            .withoutPadding()
            .encodeToString(loadOrCreateKeyPair().public.encoded)

    suspend fun signData(data: ByteArray): String {
        val keyPair = loadOrCreateKeyPair()
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initSign(keyPair.private)
        signature.update(data)
        return Base64.getUrlEncoder()
            .withoutPadding()
            .encodeToString(signature.sign())
    }

    private suspend fun loadOrCreateKeyPair(): KeyPair {
        return cachedKeyPair
            ?: runInterruptible(Dispatchers.IO) {
                // A caller that waited on the monitor finds the cache already filled and does not
                // read the file again.
                synchronized(this) {
                    cachedKeyPair ?: loadKeyPairLocked().also { cachedKeyPair = it }
                }
            }
    }

    // Holds an exclusive file lock beside the key file so concurrent processes share one key pair.
    private fun loadKeyPairLocked(): KeyPair {
        val target = keyFile
        target.parentFile?.mkdirs()
        // The lock is taken on a separate file beside the key, not on the key file, because
        // writeKeyPair replaces the key file by renaming.
        return RandomAccessFile(File(target.parentFile, "${target.name}.lock"), "rw").use { lockFile ->
            lockFile.channel.lock().use {
                (target.takeIf(File::isFile)?.let(::readKeyPair) ?: generateKeyPair()
                    .also(::writeKeyPair))
            }
        }
    }

    private fun generateKeyPair(): KeyPair {
        return KeyPairGenerator.getInstance("EC")
            .apply { initialize(ECGenParameterSpec("secp256r1"), SecureRandom()) }
            .generateKeyPair()
    }

    private fun readKeyPair(file: File): KeyPair =
        AesGcmCipher.decrypt(file.readText(), ::passphrase) {
            "device key file at $file is truncated"
        }.decodeKeyPair()

    private fun ByteArray.decodeKeyPair(): KeyPair {
        // The first two bytes give the private encoding length, big-endian: 0x00 0x8A means 138
        // bytes, so the public encoding starts at offset 140.
        val privateEncodingSize = ((this[0].toInt() and 0xff) shl 8) or (this[1].toInt() and 0xff)
        // The strict comparison demands at least one byte of public encoding after the private
        // one.
        require(size > 2 + privateEncodingSize) { "device key blob is malformed" }
        val privateEncoding = copyOfRange(2, 2 + privateEncodingSize)
        val publicEncoding = copyOfRange(2 + privateEncodingSize, size)
        val factory = KeyFactory.getInstance("EC")
        return KeyPair(
            factory.generatePublic(X509EncodedKeySpec(publicEncoding)),
            factory.generatePrivate(PKCS8EncodedKeySpec(privateEncoding)),
        )
    }

    // Layout: 2-byte big-endian private key length, PKCS#8 private key, X.509 public key.
    private fun KeyPair.encodeKeyPair(): ByteArray {
        val privateEncoding = private.encoded
        // Two length bytes can express at most 65535.
        require(privateEncoding.size <= 0xffff) { "unexpectedly large private key encoding" }
        return byteArrayOf(
            (privateEncoding.size shr 8).toByte(),
            privateEncoding.size.toByte(),
        ) + privateEncoding + public.encoded
    }

    private fun writeKeyPair(keyPair: KeyPair) {
        val encoded = AesGcmCipher.encrypt(keyPair.encodeKeyPair(), ::passphrase)
        val target = keyFile
        target.parentFile?.mkdirs()
        // The key is written to a temporary file in the same directory and then renamed, so the
        // key file is never left half-written.
        val temporary = File.createTempFile("${target.name}.", ".tmp", target.parentFile)
        temporary.writeText(encoded)
        // Access is cleared for everyone first, then granted back to the owner only.
        temporary.setReadable(false, false)
        temporary.setReadable(true, true)
        temporary.setWritable(false, false)
        temporary.setWritable(true, true)
        check(temporary.renameTo(target)) { "could not move the device key into place at $target" }
    }

    private fun passphrase(): CharArray =
        runBlocking {
            val store = KeyValueStore()
            val existing = store.get("device_keystore_passphrase")
            if (existing != null) return@runBlocking existing.toCharArray()
            // A key file without its passphrase can no longer be decrypted, so this fails rather
            // than minting a new secret.
            check(!keyFile.exists()) { "Existing device key credential is unavailable" }
            val bytes = ByteArray(32).also(SecureRandom()::nextBytes)
            val generated = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
            store.put("device_keystore_passphrase", generated)
            // The value is read back to confirm the store kept it before anything is encrypted
            // under it.
            check(store.get("device_keystore_passphrase") == generated) {
                "Device key credential could not be verified"
            }
            generated.toCharArray()
        }

}

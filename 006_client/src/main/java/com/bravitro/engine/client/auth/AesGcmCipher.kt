package com.bravitro.engine.client.auth

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Passphrase-based AES-256-GCM authenticated encryption for short secrets.
 *
 * Format of the output blob (Base64):
 *   16-byte salt || 12-byte IV || ciphertext+tag
 *
 * Key derivation: PBKDF2WithHmacSHA256, 210 000 iterations, 256-bit key, 16-byte random salt.
 * The cipher is AES/GCM/NoPadding with a 128-bit tag; the 12-byte GCM IV is stored in the blob.
 *
 * The passphrase is supplied as a lambda that returns a CharArray so the caller controls the
 * passphrase source and this class never stores it as a String.
 */
object AesGcmCipher {

    private const val AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding"
    private const val PBKDF2_ITERATIONS = 210_000
    private const val KEY_BITS = 256
    private const val GCM_TAG_BITS = 128
    private const val SALT_BYTES = 16
    private const val IV_BYTES = 12

    /**
     * Encrypts [plain] with an AES-256-GCM key derived from the passphrase returned by
     * [passphrase].
     *
     * The returned string is Base64 of [salt || iv || ciphertext+tag].
     *
     * @param plain      the plaintext bytes to encrypt
     * @param passphrase called once to obtain the passphrase CharArray; the caller should wipe
     *                   the returned array after this call.
     * @return Base64-encoded blob as described above.
     */
    fun encrypt(plain: ByteArray, passphrase: () -> CharArray): String {
        val salt = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }
        // Salt and IV are fresh on every call, so encrypting the same input twice gives different
        // blobs and no key and IV pair repeats.
        val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
        // The passphrase is fetched here, and 210 000 PBKDF2 iterations run on every call.
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(passphrase(), salt), GCMParameterSpec(GCM_TAG_BITS, iv))
        val ciphertext = cipher.doFinal(plain)
        // Example: 10 plaintext bytes give 16 + 12 + 10 + 16-byte tag = 54 bytes, encoded as 72
        // Base64 characters.
        return Base64.getEncoder().encodeToString(salt + iv + ciphertext)
    }

    /**
     * Decrypts a blob produced by [encrypt] using the same passphrase.
     *
     * @param base64     the Base64-encoded blob [salt || iv || ciphertext+tag]
     * @param passphrase called once to obtain the passphrase CharArray; caller should wipe it after.
     * @param lengthError lazy thunk called when the blob is too short to contain a salt+iv; its
     *                    result is the exception message.
     * @return the decrypted plaintext bytes.
     * @throws IllegalArgumentException if the blob is too short.
     * @throws javax.crypto.AEADBadTagException if the auth tag does not match (wrong passphrase or tampering).
     */
    fun decrypt(
        base64: String,
        passphrase: () -> CharArray,
        lengthError: () -> String,
    ): ByteArray {
        // Trimmed first because the basic Base64 decoder rejects whitespace such as a trailing
        // newline.
        val blob = Base64.getDecoder().decode(base64.trim())
        // Needs more than 16 + 12 = 28 bytes; a blob holding only salt and IV is refused here,
        // before any key derivation.
        require(blob.size > SALT_BYTES + IV_BYTES) { lengthError() }
        val salt = blob.copyOfRange(0, SALT_BYTES)
        val iv = blob.copyOfRange(SALT_BYTES, SALT_BYTES + IV_BYTES)
        // Keeps the trailing 16-byte tag; doFinal checks it and returns no plaintext when it does
        // not match.
        val ciphertext = blob.copyOfRange(SALT_BYTES + IV_BYTES, blob.size)
        val cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(passphrase(), salt), GCMParameterSpec(GCM_TAG_BITS, iv))
        return cipher.doFinal(ciphertext)
    }

    /** Derives a 256-bit AES key from a passphrase and salt via PBKDF2WithHmacSHA256. */
    private fun deriveKey(passChars: CharArray, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(passChars, salt, PBKDF2_ITERATIONS, KEY_BITS)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val keyBytes = factory.generateSecret(spec).encoded
        return SecretKeySpec(keyBytes, "AES")
    }
}

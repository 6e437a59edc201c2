package com.bravitro.engine.client.auth

import com.bravitro.engine.client.storage.DesktopPaths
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
import kotlinx.coroutines.runBlocking

/**
 * The desktop client's device identity: an ECDSA P-256 (secp256r1) keypair.
 *
 * The keypair is stored on disk sealed with a passphrase (see [AesGcmCipher]). The
 * passphrase itself is generated from [SecureRandom] on first use and persisted via [SecureChunkStore].
 *
 * In-process, the unsealed pair is cached behind a lock.
 */
public object DeviceIdentity {
  @Volatile
  private var cachedKeyPair: KeyPair? = null

  /** The sealed keypair blob on disk. */
  private fun storageFile(): File = DesktopPaths.deviceKeyFile

  /** The X.509 (SubjectPublicKeyInfo) public key, url-safe base64 without padding. */
  public fun publicKeyEncoded(): String = Base64.getUrlEncoder().withoutPadding()
    .encodeToString(loadOrCreateKeyPair().public.encoded)

  /** Sign [message] with SHA256withECDSA, returned as a url-safe base64, unpadded string. */
  public fun sign(message: ByteArray): String {
    val signer = Signature.getInstance("SHA256withECDSA").apply {
      initSign(loadOrCreateKeyPair().private)
      update(message)
    }
    return Base64.getUrlEncoder().withoutPadding().encodeToString(signer.sign())
  }

  private fun loadOrCreateKeyPair(): KeyPair {
    cachedKeyPair?.let { return it }
    // The unlocked read above relies on cachedKeyPair being volatile; this second read stops a
    // thread that waited on the lock from loading again.
    synchronized(this) {
      cachedKeyPair?.let { return it }
      val loaded = loadKeyPairFromFile()
      cachedKeyPair = loaded
      return loaded
    }
  }

  /**
   * Loads the keypair from the on-disk blob, or generates and persists a fresh one. The whole
   * check → load or create → write sequence runs inside an exclusive filesystem lock (a sibling
   * `<storageFile>.lock` opened via [RandomAccessFile], locked with `channel.lock()`), so a second
   * process blocks until the first finishes rather than reading a half-written blob or generating
   * a divergent identity. In-process callers are already serialized by the [cachedKeyPair]
   * `synchronized` block above; this closes the residual cross-process race.
   */
  private fun loadKeyPairFromFile(): KeyPair {
    val file = storageFile()
    file.parentFile?.mkdirs()

    // A separate lock file is used because writeKeyPair replaces the key file by rename, so a lock
    // held on the key file itself would not cover its replacement.
    val lockFile = File(file.parentFile, "${file.name}.lock")
    return RandomAccessFile(lockFile, "rw").use { lockFileHandle ->
      lockFileHandle.channel.lock().use {
        val existing = file.takeIf(File::isFile)?.let(::readKeyPair)
        existing ?: generateKeyPair().also { writeKeyPair(it) }
      }
    }
  }

  private fun generateKeyPair(): KeyPair {
    val generator = KeyPairGenerator.getInstance("EC").apply {
      initialize(ECGenParameterSpec("secp256r1"), SecureRandom())
    }
    return generator.generateKeyPair()
  }

  private fun readKeyPair(file: File): KeyPair {
    val content = file.readText()
    val plaintext = AesGcmCipher.decrypt(content, ::passphrase) { "device key file at $file is truncated" }
    return decodeKeyPair(plaintext)
  }

  private fun decodeKeyPair(plaintext: ByteArray): KeyPair {
    // The blob starts with the private key length as two big-endian bytes; e.g. 0x00 0x8A gives
    // 138, so bytes 2..139 are the PKCS#8 private key and the rest is the X.509 public key.
    val privateLength = ((plaintext[0].toInt() and 0xFF) shl 8) or (plaintext[1].toInt() and 0xFF)
    require(plaintext.size > 2 + privateLength) { "device key blob is malformed" }
    val privateBytes = plaintext.copyOfRange(2, 2 + privateLength)
    val publicBytes = plaintext.copyOfRange(2 + privateLength, plaintext.size)

    val factory = KeyFactory.getInstance("EC")
    return KeyPair(
      factory.generatePublic(X509EncodedKeySpec(publicBytes)),
      factory.generatePrivate(PKCS8EncodedKeySpec(privateBytes)),
    )
  }

  private fun encodeKeyPair(keyPair: KeyPair): ByteArray {
    val privateBytes = keyPair.private.encoded
    val publicBytes = keyPair.public.encoded
    // The length prefix is two bytes, so it holds at most 65535.
    require(privateBytes.size <= 0xFFFF) { "unexpectedly large private key encoding" }
    val length = byteArrayOf((privateBytes.size shr 8).toByte(), privateBytes.size.toByte())
    return length + privateBytes + publicBytes
  }

  private fun writeKeyPair(keyPair: KeyPair) {
    val encoded = AesGcmCipher.encrypt(encodeKeyPair(keyPair), ::passphrase)
    val file = storageFile()
    file.parentFile?.mkdirs()
    // Write to a temp file in the same directory, then rename onto the target, so the target path
    // is never seen in a partially-written state.
    val temporaryFile = File.createTempFile("${file.name}.", ".tmp", file.parentFile)
    temporaryFile.writeText(encoded)
    // Clear read and write for everyone, then grant them to the owner alone, all before the rename
    // puts the file at its final path.
    temporaryFile.setReadable(false, false)
    temporaryFile.setReadable(true, true)
    temporaryFile.setWritable(false, false)
    temporaryFile.setWritable(true, true)
    check(temporaryFile.renameTo(file)) { "could not move the device key into place at $file" }
  }

  private fun passphrase(): CharArray = runBlocking {
    val store = SecureChunkStore()
    store.readSecret(DEVICE_KEYSTORE_PASSPHRASE_KEY)?.let { return@runBlocking it.toCharArray() }
    // A new passphrase could not unseal an existing key file, so a missing stored passphrase while
    // the file exists is an error rather than a fresh start.
    check(!storageFile().exists()) { "Existing device key credential is unavailable" }
    val generated = ByteArray(32).also(SecureRandom()::nextBytes)
    val encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(generated)
    store.writeSecret(DEVICE_KEYSTORE_PASSPHRASE_KEY, encoded)
    // Read back so the key is never sealed with a passphrase the store did not actually keep.
    check(store.readSecret(DEVICE_KEYSTORE_PASSPHRASE_KEY) == encoded) {
      "Device key credential could not be verified"
    }
    encoded.toCharArray()
  }

  private const val DEVICE_KEYSTORE_PASSPHRASE_KEY = "device_keystore_passphrase"
}

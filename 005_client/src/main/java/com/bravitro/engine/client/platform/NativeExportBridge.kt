/*
 * Loads a native macOS export library through JNA and turns its callback-based image export into a
 * suspending call that returns one of the RESULT codes. It also stages bytes or a copied file in a
 * fresh temp directory that is deleted once the given action finishes. The library handle is
 * loaded lazily on first use. tryLoadBridge yields null off macOS or when loading throws, while
 * exportImage uses the handle directly and reports any failure as RESULT_UNAVAILABLE. Pending
 * callbacks sit in a shared concurrent set, and removal from that set decides who resumes the
 * caller.
 */
package com.bravitro.engine.client.platform

import com.sun.jna.Native

import java.io.File
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.io.path.copyTo
import kotlin.io.path.createFile
import kotlin.io.path.writeBytes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal object NativeExportBridge {
    /**
     * Only an exact match counts, so any other os.name value is treated as not macOS.
     */
    val isMacOs: Boolean = System.getProperty("os.name") == "Mac OS X"

    // Result codes reported by the native image export.
    const val RESULT_SUCCESS = 0
    const val RESULT_CANCELLED = 1
    const val RESULT_FAILED = 2
    const val RESULT_UNAVAILABLE = 3

    /**
     * Holding strong references keeps JNA callback objects reachable while native code may still
     * invoke them.
     */
    private val completions = ConcurrentHashMap.newKeySet<MacExportBridge.Completion>()

    /**
     * Null when not on macOS or when loading throws, and that null is cached like a successful
     * load.
     */
    val bridge: MacExportBridge? by lazy { tryLoadBridge() }
    /**
     * A throwing initializer leaves the lazy unset, so the next access tries the load again and
     * throws again.
     */
    private val nativeBridge: MacExportBridge by lazy { loadNativeBridge() }

    @JvmField
    var exportCount: Int = 0

    fun retainCompletion(completion: MacExportBridge.Completion) {
        completions.add(completion)
    }

    /**
     * True only for the one caller that actually removed the callback, which exportImage uses to
     * resume exactly once.
     */
    fun releaseCompletion(completion: MacExportBridge.Completion): Boolean = completions.remove(completion)

    suspend fun exportImage(path: Path, shared: Boolean): Int =
        withContext(Dispatchers.IO) {
            val kind = if (shared) "photos" else "share"
            suspendCoroutine { continuation ->
                // The set keeps a strong reference to the callback until it fires;
                // whoever removes it first resumes the caller, so it resumes only once.
                lateinit var completion: MacExportBridge.Completion
                completion =
                    MacExportBridge.Completion { result ->
                        System.err.println("[IMAGE-EXPORT] $kind result=$result")
                        if (completions.remove(completion)) continuation.resume(result)
                    }
                completions.add(completion)

                System.err.println("[IMAGE-EXPORT] $kind started")
                try {
                    // A Throwable here, including a failed lazy load, resumes with
                    // RESULT_UNAVAILABLE unless the callback already removed itself.
                    nativeBridge.ss_image_export(path.toString(), if (shared) 1 else 0, completion)
                } catch (error: Throwable) {
                    System.err.println(
                        "[IMAGE-EXPORT] $kind bridge unavailable: " +
                            "${error::class.simpleName}: ${error.message}",
                    )
                    if (completions.remove(completion)) continuation.resume(RESULT_UNAVAILABLE)
                }
            }
        }

    /** Materialises [bytes] into a fresh temp directory and hands its path to [action]. */
    suspend fun <T> withBytesFile(
        name: String,
        bytes: ByteArray,
        action: suspend (Path) -> T,
    ): T = withPreparedTempFile(name, { target -> target.writeBytes(bytes) }, action)

    /** Copies [source] into a fresh temp directory and hands its path to [action]. */
    suspend fun <T> withTempFile(
        name: String,
        source: Path,
        action: suspend (Path) -> T,
    ): T = withPreparedTempFile(name, { target -> source.copyTo(target, overwrite = true) }, action)

    private suspend fun <T> withPreparedTempFile(
        name: String,
        prepare: (Path) -> Unit,
        action: suspend (Path) -> T,
    ): T {
        // The directory is created before the try, so a failure here leaves nothing to delete.
        val dir = withContext(Dispatchers.IO, TempDirectoryCreator())
        try {
            // Only the last path component is kept, so "a/b.png" becomes "b.png". ".", ".." or
            // blank fall back to "file", keeping the target inside dir.
            val fileName = File(name).name.takeIf { it != "." && it != ".." && it.isNotBlank() } ?: "file"
            val target = dir.resolve(fileName)
            withContext(Dispatchers.IO) {
                target.createFile(
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")),
                )
                // Runs after the file exists, which is why the copy in withTempFile passes
                // overwrite = true.
                prepare(target)
            }
            return action(target)
        } finally {
            // NonCancellable lets this cleanup run even when the caller was cancelled, so the
            // directory is still removed.
            withContext(NonCancellable + Dispatchers.IO) {
                dir.toFile().deleteRecursively()
            }
        }
    }

    private fun tryLoadBridge(): MacExportBridge? {
        if (!isMacOs) return null
        return try {
            nativeBridge
        } catch (error: Throwable) {
            System.err.println("[MAC-BRIDGE] unavailable: ${error::class.simpleName}: ${error.message}")
            null
        }
    }

    private fun loadNativeBridge(): MacExportBridge {
        // The IllegalStateException thrown here is what tryLoadBridge catches and reports.
        val resourcesDir = checkNotNull(System.getProperty("compose.application.resources.dir")) {
            "compose.application.resources.dir is unset: this run carries no export library"
        }
        return Native.load(
            File(resourcesDir, "libsharpshooter_export.dylib").absolutePath,
            MacExportBridge::class.java,
        )
    }
}

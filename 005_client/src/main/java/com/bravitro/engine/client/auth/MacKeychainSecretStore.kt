package com.bravitro.engine.client.auth

import com.sun.jna.Pointer
import com.sun.jna.platform.mac.CoreFoundation
import com.sun.jna.ptr.IntByReference
import com.sun.jna.ptr.PointerByReference

/**
 * [SessionStore] backed by the macOS Keychain via the Security framework's
 * generic-password functions.
 */
class MacKeychainSecretStore(
    service: String,
) : SessionStore {

    override val backendName = "macos-keychain"

    private val serviceBytes: ByteArray = service.encodeToByteArray()

    override suspend fun read(account: String): String? {
        val accountBytes = account.encodeToByteArray()
        val length = IntByReference()
        val dataRef = PointerByReference()
        val status = securityFramework.SecKeychainFindGenericPassword(
            /* keychainOrArray = */ null,
            /* serviceNameLength = */ serviceBytes.size,
            /* serviceName = */ serviceBytes,
            /* accountNameLength = */ accountBytes.size,
            /* accountName = */ accountBytes,
            /* passwordLength = */ length,
            /* passwordData = */ dataRef,
            /* itemRef = */ null,
        )
        // -25300 = errSecItemNotFound
        if (status == -25300) return null
        if (status != 0) {
            throw IllegalStateException("Keychain read failed (status $status)")
        }
        // A success status with no data pointer is read back as an empty string, not as absent.
        val data = dataRef.value ?: return ""
        return try {
            // Copy out of the Keychain-owned buffer, then wipe both the copy and
            // the native buffer before freeing it.
            val bytes = data.getByteArray(0, length.value)
            try {
                bytes.decodeToString()
            } finally {
                bytes.fill(0)
            }
        } finally {
            // Wiping happens before the free so the secret does not linger in released native
            // memory.
            data.setMemory(0, length.value.toLong(), 0.toByte())
            securityFramework.SecKeychainItemFreeContent(null, data)
        }
    }

    override suspend fun write(account: String, value: String) {
        val accountBytes = account.encodeToByteArray()
        val valueBytes = value.encodeToByteArray()
        // An empty value is passed as a one-byte buffer with a length of 0.
        val passwordBytes = if (valueBytes.isEmpty()) ByteArray(1) else valueBytes
        try {
            // Remove any existing item before adding the new one.
            delete(account)
            val status = securityFramework.SecKeychainAddGenericPassword(
                /* keychain = */ null,
                /* serviceNameLength = */ serviceBytes.size,
                /* serviceName = */ serviceBytes,
                /* accountNameLength = */ accountBytes.size,
                /* accountName = */ accountBytes,
                /* passwordLength = */ valueBytes.size,
                /* passwordData = */ passwordBytes,
                /* itemRef = */ null,
            )
            if (status != 0) {
                throw IllegalStateException("Keychain write failed (status $status)")
            }
        } finally {
            // Both arrays are wiped even when delete or the add throws; for a non-empty value they
            // are the same array.
            valueBytes.fill(0)
            passwordBytes.fill(0)
        }
    }

    override suspend fun delete(account: String) {
        val accountBytes = account.encodeToByteArray()
        val status = withKeychainItem(accountBytes) { item ->
            if (item == null) 0 else securityFramework.SecKeychainItemDelete(item)
        }
        // 0 = errSecSuccess, -25300 = errSecItemNotFound
        if (status != 0 && status != -25300) {
            throw IllegalStateException("Keychain deletion failed (status $status)")
        }
    }

    /**
     * Looks up the item for [accountBytes] and runs [block] on it (with null when
     * no item exists), releasing the item afterwards. Any other lookup failure
     * status is returned as is.
     */
    private inline fun withKeychainItem(accountBytes: ByteArray, block: (Pointer?) -> Int): Int {
        val itemRef = PointerByReference()
        val findStatus = securityFramework.SecKeychainFindGenericPassword(
            /* keychainOrArray = */ null,
            /* serviceNameLength = */ serviceBytes.size,
            /* serviceName = */ serviceBytes,
            /* accountNameLength = */ accountBytes.size,
            /* accountName = */ accountBytes,
            /* passwordLength = */ null,
            /* passwordData = */ null,
            /* itemRef = */ itemRef,
        )
        // Not found is passed to the block as null so callers choose their own result for absence.
        if (findStatus == -25300) return block(null)
        if (findStatus != 0) return findStatus
        // A success status without an item breaks the lookup contract, so it is raised instead of
        // treated as absent.
        val item = itemRef.value
            ?: throw IllegalStateException("Keychain returned no item")
        try {
            return block(item)
        } finally {
            // The item returned through itemRef is owned by the caller and must be released once,
            // after the block, even if it throws.
            CoreFoundation.INSTANCE.CFRelease(CoreFoundation.CFTypeRef(item))
        }
    }

    companion object {
        /** True when the current executable lives in a `.app` bundle's `Contents/MacOS` folder. */
        fun isRunningFromAppBundle(): Boolean =
            ProcessHandle.current().info().command()
                .map { command -> command.substringBeforeLast('/').endsWith(".app/Contents/MacOS") }
                .orElse(false)
    }
}

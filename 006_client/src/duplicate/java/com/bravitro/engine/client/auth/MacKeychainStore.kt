package com.bravitro.engine.client.auth

import com.sun.jna.Pointer
import com.sun.jna.platform.mac.CoreFoundation
import com.sun.jna.ptr.IntByReference
import com.sun.jna.ptr.PointerByReference

/**
 * macOS Keychain secret store, operated through the Security framework. Items are
 * stored as generic passwords under one service, with the entry key as the account,
 * in the default keychain.
 */
class MacKeychainStore(service: String) : SecretStore {
    override val backendName = "macos-keychain"
    private val serviceBytes = service.encodeToByteArray()

    override suspend fun readSecret(key: String): String? {
        val account = key.encodeToByteArray()
        val length = IntByReference()
        val data = PointerByReference()
        val status = securityFramework.SecKeychainFindGenericPassword(
            null,
            serviceBytes.size, serviceBytes,
            account.size, account,
            length, data, null,
        )
        // Item not found returns null, so a missing secret differs from an empty one.
        if (status == -25300) return null // errSecItemNotFound
        if (status != 0) {
            throw IllegalStateException("Keychain read failed (status $status)")
        }
        val buffer = data.value ?: return ""
        return try {
            val bytes = buffer.getByteArray(0, length.value)
            try {
                bytes.decodeToString()
            } finally {
                bytes.fill(0)
            }
        } finally {
            // The native buffer is zeroed before it is handed back, since after the free it is no
            // longer ours to clear.
            buffer.setMemory(0, length.value.toLong(), 0.toByte())
            securityFramework.SecKeychainItemFreeContent(null, buffer)
        }
    }

    override suspend fun writeSecret(key: String, value: String) {
        val account = key.encodeToByteArray()
        val payload = value.encodeToByteArray()
        // An empty value is passed as a one-byte zeroed array with length 0, so the call always
        // gets a non-empty array.
        val pointer = if (payload.isEmpty()) ByteArray(1) else payload
        try {
            // Adding fails when an item for this service and account already exists, so any old
            // item is removed first.
            deleteSecret(key) // remove any previous item first
            val status = securityFramework.SecKeychainAddGenericPassword(
                null,
                serviceBytes.size, serviceBytes,
                account.size, account,
                payload.size, pointer,
                null,
            )
            if (status != 0) {
                throw IllegalStateException("Keychain write failed (status $status)")
            }
        } finally {
            payload.fill(0)
            // When payload is non-empty, pointer is the same array.
            pointer.fill(0)
        }
    }

    override suspend fun deleteSecret(key: String) {
        val account = key.encodeToByteArray()
        val status = withKeychainItem(account) { item ->
            if (item == null) 0 else securityFramework.SecKeychainItemDelete(item)
        }
        // Not found is accepted, so deleting a missing key never throws.
        if (status != 0 && status != -25300) {
            throw IllegalStateException("Keychain deletion failed (status $status)")
        }
    }

    /**
     * Looks up the item for [account] and passes it to [action], or passes null when
     * no item exists. Returns the lookup status when the lookup fails, else the
     * result of [action]. The item reference is released afterwards.
     */
    private inline fun withKeychainItem(account: ByteArray, action: (Pointer?) -> Int): Int {
        val item = PointerByReference()
        // Null length and data pointers ask for the item reference only, without copying the
        // password.
        val findStatus = securityFramework.SecKeychainFindGenericPassword(
            null,
            serviceBytes.size, serviceBytes,
            account.size, account,
            null, null, item,
        )
        if (findStatus == -25300) return action(null) // errSecItemNotFound
        if (findStatus != 0) return findStatus
        val found = item.value ?: throw IllegalStateException("Keychain returned no item")
        try {
            return action(found)
        } finally {
            // Released even when action throws.
            CoreFoundation.INSTANCE.CFRelease(CoreFoundation.CFTypeRef(found))
        }
    }

    companion object {
        /** True when the running executable sits in an `.app/Contents/MacOS` directory. */
        fun isRunningFromAppBundle(): Boolean {
            // An empty command yields false. "/Applications/Foo.app/Contents/MacOS/foo" yields
            // true.
            val command = ProcessHandle.current().info().command()
            return command
                .map { it.substringBeforeLast('/').endsWith(".app/Contents/MacOS") }
                .orElse(false)
        }
    }
}

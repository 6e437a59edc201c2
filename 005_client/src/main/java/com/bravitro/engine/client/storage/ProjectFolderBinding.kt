package com.bravitro.engine.client.storage

import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.mirror.sha256Hex
import com.russhwolf.settings.Settings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Project folder bindings scoped to the account that made them. */
class ProjectFolderBinding(
    private val settings: Settings,
    private val accountOwner: String?,
    private val currentOwnerProvider: () -> String?,
) {
    companion object {
        private const val PROJECT_PATH_PREFIX = "project_path_"

        const val ACCOUNTS_DIR = "accounts"

        fun clearAccountBindings(settings: Settings, owner: String) {
            // Matches keys by prefix only, so an owner whose prefix is a leading part of another
            // owner's prefix cannot occur: every prefix ends with the "." separator.
            settings.keys.filter { it.startsWith(prefixFor(owner)) }.forEach { settings.remove(it) }
        }

        // Records once which owner may adopt this device's unscoped legacy bindings;
        // an empty value disables adoption.
        fun adoptLegacyOwner(
            settings: Settings,
            owner: String?,
        ) {
            // Decided once per device; any stored value, even empty, keeps later calls from
            // changing the adopting owner.
            if (settings.getStringOrNull("project_binding.legacy_owner.v1") != null) return
            val adopted =
                owner?.takeIf { settings.keys.none { key -> StorageKeys.isOtherChatsProjectKey(key, owner) } }
            settings.putString("project_binding.legacy_owner.v1", adopted.orEmpty())
            LOG.i {
                "Legacy folder adoption ${if (adopted == null) "disabled on this device" else "allowed for the restored account"}"
            }
        }

        /** Relative folder of an account's namespace below the storage root. */
        fun accountPath(owner: String): String = "$ACCOUNTS_DIR/${encodeSegment(owner)}"

        /** Default folder name of a project inside its account's namespace. */
        fun childFolderName(projectId: String): String = encodeSegment(projectId)

        /**
         * Settings-key prefix of an account's bindings. Owners whose encoded form is
         * longer than 40 characters are represented by a truncated digest instead.
         */
        private fun prefixFor(owner: String): String {
            val encoded = encodeSegment(owner)
            val segment =
                if (encoded.length <= 40) {
                    encoded
                } else {
                    "~" + sha256Hex(owner.encodeToByteArray()).take(32)
                }
            // Example: owner "ab" gives "pb2.ab."; a 50-character encoded owner gives "pb2.~" plus
            // the first 32 digest characters.
            return "pb2.$segment."
        }

        /**
         * The owner as a path segment: kept as is when it holds only ASCII letters,
         * digits and '-', otherwise '_' followed by the hex of its UTF-8 bytes.
         */
        fun encodeSegment(owner: String): String {
            require(owner.isNotBlank())
            // Example: "ab-1" stays "ab-1"; "a.b" becomes "_612e62", so encoded forms starting
            // with '_' never collide with plain ones.
            return if (owner.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '-' }) {
                owner
            } else {
                "_" + owner.encodeToByteArray().joinToString("") { (it.toInt() and 0xff).toString(16).padStart(2, '0') }
            }
        }
    }

    /** The owner this binding was made for, as long as it is still the signed-in account. */
    fun requireOwner(): String {
        val current = currentOwnerProvider()
        // A blank or null owner never passes, even when the current owner is also null.
        if (!accountOwner.isNullOrBlank() && current == accountOwner) return accountOwner
        if (current == null) {
            LOG.w { "Folder operation refused: no signed-in account" }
            throw FolderNotReadyException()
        }
        // Cancellation rather than a failure, so coroutine callers stop quietly when the account
        // switches mid-operation.
        throw CancellationException("Account changed")
    }

    private fun scopedKey(projectId: String): String {
        require(projectId.isNotBlank())
        // Project ids are digested, so keys have a fixed length whatever the id holds.
        return prefixFor(requireOwner()) +
            sha256Hex(projectId.encodeToByteArray())
                .take(32)
    }

    private fun readProjectPath(projectId: String): String? =
        settings.getStringOrNull(PROJECT_PATH_PREFIX + projectId)?.takeIf { it.isNotBlank() }

    /**
     * Returns this account's bound folder for the project, or null when none is bound
     * or this account is no longer the signed-in one.
     */
    fun resolveFolder(projectId: String): String? {
        // Checked before scopedKey, which would throw on an account change instead of returning
        // null.
        if (accountOwner.isNullOrBlank() || currentOwnerProvider() != accountOwner) return null
        val key = scopedKey(projectId)
        val stored = settings.getStringOrNull(key)?.takeIf { it.isNotBlank() }
        if (stored == null) return adoptLegacyBinding(projectId, key)
        // The stored path is normalized, and saved again when its stored form differs.
        val folder = encodeKey(stored)
        // Any validation failure, including an account change, makes the binding read as absent.
        if (runCatching { moveIntoProject(folder, requireOwner()) }.isFailure) {
            LOG.w { "Rejected a folder outside its account namespace" }
            return null
        }
        // Rewriting the normalized form makes later comparisons against encodeKey results exact.
        if (folder != stored) settings.putString(key, folder)
        return folder
    }

    /**
     * Moves the project's unscoped legacy binding into this account's namespace, if
     * this device allows the account to adopt it.
     */
    private fun adoptLegacyBinding(
        projectId: String,
        key: String,
    ): String? {
        val legacy = readProjectPath(projectId) ?: return null
        val owner = requireOwner()
        // Only the owner recorded by adoptLegacyOwner may take the legacy binding; an empty record
        // matches no owner.
        if (settings.getStringOrNull("project_binding.legacy_owner.v1") != owner) return null
        val folder = encodeKey(legacy)
        if (runCatching { moveIntoProject(folder, owner) }.isFailure) return null
        // The legacy key is left in place, so other code still sees that a legacy binding existed.
        settings.putString(key, folder)
        LOG.i { "Adopted this device's legacy folder binding into the account namespace" }
        return folder
    }

    /**
     * Returns the project's folder, creating and binding a new one when none is bound.
     * A leftover legacy binding instead requires the user to reconnect the folder.
     */
    suspend fun resolveOrReconnect(
        storage: ProjectStorage,
        projectId: String,
    ): String =
        withContext(Dispatchers.IO) {
            requireOwner()
            val resolved = resolveFolder(projectId)
            // A bound folder whose text cannot be read through the mirror counts as missing.
            if (resolved != null && MirrorClient2().readText(resolved) != null) {
                // Checked again after the blocking read, since the account may have changed
                // meanwhile.
                requireOwner()
                return@withContext resolved
            }
            val legacy = readProjectPath(projectId)?.let(::encodeKey)
            // A legacy binding is never silently replaced by a new folder; the user must choose.
            if (legacy != null && (resolved == null || resolved == legacy)) {
                LOG.w {
                    "Legacy folder binding ${if (resolved == null) "not adoptable by this account" else "points at a missing folder"}: reconnect required"
                }
                throw FolderBindingLostException()
            }
            val created = storage.createDirectory(projectId)
            bindFolder(projectId, created)
            created
        }

    fun bindFolder(
        projectId: String,
        folder: String,
    ) {
        require(folder.isNotBlank())
        // Validate before persisting.
        moveIntoProject(folder, requireOwner())
        settings.putString(scopedKey(projectId), encodeKey(folder))
    }

    /** Bind the caller's default folder only when the project has neither an account
     * binding nor a legacy one. */
    fun bindIfUnset(
        projectId: String,
        folder: String,
    ) {
        if (resolveFolder(projectId) != null) return
        if (readProjectPath(projectId) != null) {
            LOG.w { "Default folder left unbound: the project's legacy folder needs the user's choice" }
            return
        }
        bindFolder(projectId, folder)
    }

    /** Checks that [folder] is still the folder bound to the project for the current account. */
    fun verifyBinding(
        projectId: String,
        folder: String,
    ) {
        requireOwner()
        val bound = resolveFolder(projectId)
        if (bound == null && readProjectPath(projectId) != null) throw FolderBindingLostException()
        // Comparing encoded forms, so a folder given in a legacy path form still matches.
        if (bound != encodeKey(folder)) throw CancellationException("Project folder binding changed")
    }

    /**
     * Finds the bound folder of this account that contains [filePath]; returns that
     * folder and the file's path relative to it.
     */
    fun findOwnedBinding(filePath: String): Pair<String, String> {
        val mirror = MirrorClient2()
        val target = encodeKey(filePath)
        // Only this account's keys are searched; the first valid containing binding wins, in key
        // iteration order.
        val candidates = settings.keys.filter { it.startsWith(prefixFor(requireOwner())) }
        candidates.forEach { key ->
            val stored = settings.getStringOrNull(key) ?: return@forEach
            val folder = encodeKey(stored)
            val match =
                runCatching {
                    // A binding counts only if it is valid for this account and its
                    // folder really contains the file.
                    moveIntoProject(folder, requireOwner())
                    val relative = mirror.relativePath(target, folder)
                    // The join must reproduce the target, which rejects relative paths that climb
                    // out of the folder.
                    if (mirror.joinPaths(folder, relative) == target) folder to relative else null
                }.getOrNull() ?: return@forEach
            // Re-checked so a match is never returned to an account that signed out during the
            // scan.
            requireOwner()
            return match
        }
        throw CancellationException("File has no account-owned binding")
    }
}

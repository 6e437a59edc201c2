package com.bravitro.engine.client.screens.state

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.screens.SettingsStorage
import com.russhwolf.settings.Settings

/**
 * Plain (non-secret) per-account keys, listed line by line in per-account index entries
 * so that everything recorded under an account can be cleared together.
 */
object AccountKeyStore {
    private val logger = Logger.withTag("AccountPlainKeys")

    enum class AccountKeyKind {
        SELECTIONS,
        FOLDER_BASELINES,
    }

    /**
     * Lists [chatId] in the account's index for [kind] and returns the storage for it.
     * A failure to list it is logged and otherwise ignored.
     */
    fun addChatLink(settings: Settings, accountId: String, chatId: String, kind: AccountKeyKind): SettingsStorage {
        try {
            val index = storageFor(settings, accountId, kind)
            // Blank lines are dropped, so an index cleared to "" reads as no entries rather than
            // one empty entry.
            val chatIds = index.read().lines().filter(String::isNotBlank)
            // An id already listed is not added again, so repeated calls keep one line per id.
            if (chatId !in chatIds) {
                index.write(
                    chatIds
                        .plus(chatId)
                        .joinToString(separator = "\n"),
                )
            }
        } catch (e: Exception) {
            // Only the index update is guarded. The storage is still returned, so a value written
            // through it while unlisted is missed by a later clear of this kind.
            logger.w { "[ACCOUNT-KEYS] degraded: a chat value was not listed for the account end (${e::class.simpleName})" }
        }
        return SettingsStorage(settings, chatId)
    }

    /**
     * Clears the per-chat plain values of [chatId] and drops their keys from the
     * account's selection index.
     */
    fun rememberChatLinks(
        settings: Settings,
        accountId: String,
        chatId: String,
    ) {
        val linkKeys =
            listOf(
                StorageKeys.chatSelectionKey(accountId, chatId),
                StorageKeys.chatBaselineKey(accountId, chatId),
            )

        // Values are emptied by writing "", not removed.
        linkKeys.forEach { key -> SettingsStorage(settings, key).write("") }

        val selectionIndex = storageFor(settings, accountId, AccountKeyKind.SELECTIONS)
        val selectionKeys = selectionIndex.read()
            .lines()
            .filter(String::isNotBlank)
        // The index is rewritten only when one of these keys is listed, so an unchanged list
        // causes no write.
        if (selectionKeys.any { it in linkKeys }) {
            selectionIndex.write(
                selectionKeys
                    .filterNot { it in linkKeys }
                    .joinToString(separator = "\n"),
            )
        }
    }

    /** Clears every selection recorded under [accountId]. */
    fun clearSelections(
        settings: Settings,
        accountId: String,
    ) {
        clearEntries(settings, accountId, AccountKeyKind.SELECTIONS)
    }

    /** Clears the folder baselines recorded under [accountId]. */
    fun clearFolderBaselines(
        settings: Settings,
        accountId: String,
    ) {
        clearEntries(settings, accountId, AccountKeyKind.FOLDER_BASELINES)
    }

    private fun clearEntries(
        settings: Settings,
        accountId: String,
        kind: AccountKeyKind,
    ) {
        val index = storageFor(settings, accountId, kind)
        val keys =
            index.read()
                .lines()
                .filter(String::isNotBlank)
        // Values are emptied before the index. If this stops partway, the remaining keys stay
        // listed and a repeat call can clear them.
        keys.forEach { key -> SettingsStorage(settings, key).write("") }
        index.write("")
    }

    private fun storageFor(
        settings: Settings,
        accountId: String,
        kind: AccountKeyKind,
    ): SettingsStorage {
        // Each kind has its own index, so clearing one kind leaves the other's list intact.
        val indexKey =
            when (kind) {
                AccountKeyKind.SELECTIONS -> StorageKeys.accountPlainKeysKey(accountId)
                AccountKeyKind.FOLDER_BASELINES -> StorageKeys.accountFolderBaselineKey(accountId)
            }
        return SettingsStorage(settings, indexKey)
    }
}

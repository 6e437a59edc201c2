package com.bravitro.engine.client.screens.state

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.screens.DraftStore
import com.russhwolf.settings.Settings

/**
 * Plain-text, newline-separated lists of keys kept per account, so that the
 * listed keys can be enumerated and cleared later.
 */
object AccountPlainKeys {
    private val log = Logger.withTag("AccountPlainKeys")

    /** Which list: per-account chat keys vs folder baselines. */
    enum class KeyKind { SELECTIONS, FOLDER_BASELINES }

    /**
     * Adds [chatId] to the [kind] list of [accountId] unless it is already
     * listed, and returns a store bound to [chatId]. A failure to update the
     * list is logged and otherwise ignored.
     */
    fun resolveAccountKey(settings: Settings, accountId: String, chatId: String, kind: KeyKind): DraftStore {
        try {
            val list = listFor(settings, accountId, kind)
            // An empty store reads as "", whose lines() is one empty string; dropping blanks makes
            // that an empty list instead of a blank entry.
            val keys = list.getDraft().lines().filter { it.isNotBlank() }
            // The membership check keeps each key listed once, so repeated calls leave the list
            // unchanged, and new keys are appended in call order.
            if (chatId !in keys) list.saveDraft((keys + chatId).joinToString("\n"))
        } catch (e: Exception) {
            log.w { "[ACCOUNT-KEYS] degraded: a chat value was not listed for the account end (${e::class.simpleName})" }
        }
        // The store is returned even when listing failed, so the caller can still write; only
        // later enumeration misses the key.
        return DraftStore(settings, chatId)
    }

    /**
     * Blanks both per-key slots of [keyId] for [accountId] and removes those
     * slot keys from the selections list. Safe on ids that were never listed.
     */
    fun pruneUnlisted(settings: Settings, accountId: String, keyId: String) {
        val candidateKeys = listOf(
            StorageKeys.sourceFilesKey(accountId, keyId),
            StorageKeys.pinnedFilesKey(accountId, keyId),
        )
        // Both slots are blanked whether or not they were listed.
        for (k in candidateKeys) DraftStore(settings, k).saveDraft("")

        // Rewrite the list only if one of the keys was actually present.
        val selections = listFor(settings, accountId, KeyKind.SELECTIONS)
        val currentSelections = selections.getDraft().lines().filter { it.isNotBlank() }
        if (currentSelections.any { it in candidateKeys }) {
            selections.saveDraft(currentSelections.filter { it !in candidateKeys }.joinToString("\n"))
        }
    }

    /**
     * Blanks every selection key listed for [accountId], then empties the list.
     */
    fun pruneSelections(settings: Settings, accountId: String) {
        clearList(settings, accountId, KeyKind.SELECTIONS)
    }

    /**
     * Blanks every folder baseline key listed for [accountId], then empties the list.
     */
    fun pruneFolderBaselines(settings: Settings, accountId: String) {
        clearList(settings, accountId, KeyKind.FOLDER_BASELINES)
    }

    /** Blanks every key listed in the [kind] list, then the list itself. */
    private fun clearList(settings: Settings, accountId: String, kind: KeyKind) {
        val p = listFor(settings, accountId, kind)
        p.getDraft().lines().filter { it.isNotBlank() }.forEach { k ->
            DraftStore(settings, k).saveDraft("")
        }
        // The list is blanked only after every listed key, so an exception midway leaves the
        // remaining keys still listed for a retry.
        p.saveDraft("")
    }

    /** The list store for [kind] of [accountId]. */
    private fun listFor(settings: Settings, accountId: String, kind: KeyKind): DraftStore {
        val key = when (kind) {
            KeyKind.SELECTIONS -> StorageKeys.accountPlainKeysKey(accountId)
            KeyKind.FOLDER_BASELINES -> StorageKeys.accountFolderBaselineKey(accountId)
        }
        return DraftStore(settings, key)
    }
}

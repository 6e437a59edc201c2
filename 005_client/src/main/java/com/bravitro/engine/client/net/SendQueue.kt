package com.bravitro.engine.client.net

import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.mirror.sha256Hex
import com.bravitro.engine.client.screens.DraftStore
import com.russhwolf.settings.Settings

/**
 * The durable queue of unconfirmed sends: a chat's send is saved on disk before it goes, under its
 * own storage key, and stays there until the daemon confirms it. A chat opened again (after a
 * crash, a quit, a failed send) reads what is still saved for it.
 */
class SendQueue(settings: Settings) {
    private val index = SettingsStore("engine", settings)

    /** The queue of [chatId] for the send saved under [key] in [store]. */
    fun forChat(chatId: String, key: String, store: DraftStore): ChatSends = ChatSends(chatId, key, store)

    /** The storage key and JSON of the send still saved for [chatId]; null when none is. */
    fun saved(chatId: String): Pair<String, String>? = synchronized(this) {
        val key = index.getStringOrNull(indexKey(chatId)) ?: return null
        val json = DraftStore(index, key).getDraft()
        if (json.isEmpty()) null else key to json
    }

    /** The daemon took [chatId]'s send: its saved copy goes. */
    fun confirm(chatId: String) {
        synchronized(this) {
            val key = index.getStringOrNull(indexKey(chatId)) ?: return
            DraftStore(index, key).saveDraft("")
            index.remove(indexKey(chatId))
        }
    }

    inner class ChatSends internal constructor(private val chatId: String, private val key: String, private val store: DraftStore) {
        /** Saves [json] as the chat's unconfirmed send; a failed save reaches [onError] only. */
        fun send(json: String, onError: (Exception) -> Unit) {
            try {
                synchronized(this@SendQueue) {
                    store.saveDraft(json)
                    index.putString(indexKey(chatId), key)
                }
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    private fun indexKey(chatId: String) = "send_queue." + sha256Hex(chatId.encodeToByteArray()).take(32)
}

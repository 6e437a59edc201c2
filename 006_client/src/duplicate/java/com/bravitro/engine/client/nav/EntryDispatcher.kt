package com.bravitro.engine.client.nav

/**
 * Hands each entry to its handler: chat entries go to
 * [findOrCreateChatWindow] by id, new entries open the chat screen and
 * are passed to [newEntryListener]. Returns `true` when [entries] was
 * not empty.
 */
fun dispatch(
    entries: List<Entry>,
    findOrCreateChatWindow: (String) -> Unit,
    openChatScreen: () -> Unit,
    newEntryListener: NewEntryListener,
): Boolean {
    for (entry in entries) {
        when (entry) {
            is Entry.ChatEntry -> {
                findOrCreateChatWindow(entry.id)
            }

            is Entry.NewEntry -> {
                // Runs once per NewEntry, before the listener sees that entry. Entries are handled
                // in list order.
                openChatScreen()
                newEntryListener.onNewEntry(entry)
            }
        }
    }
    // True for any non-empty list, including one holding only chat entries.
    return entries.isNotEmpty()
}

/*
 * Routes navigation intents in list order to callbacks, and also publishes each compose request to
 * the shared state holder.
 */
package com.bravitro.engine.client.nav

fun dispatchEvents(
    list: List<NavIntent>,
    onSession: (String) -> Unit,
    onCompose: () -> Unit,
    stateHolder: NavStateHolder,
): Boolean {
    list.forEach { intent ->
        when (intent) {
            is NavIntent.OpenChat -> {
                onSession(intent.sessionId)
            }
            is NavIntent.ComposeRequest -> {
                onCompose()
                stateHolder.publish(intent)
            }
        }
    }
    // True whenever the list was non-empty, whatever the intents did.
    return list.isNotEmpty()
}

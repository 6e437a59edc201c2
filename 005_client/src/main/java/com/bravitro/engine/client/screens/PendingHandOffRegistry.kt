package com.bravitro.engine.client.screens

import java.util.Collections

/**
 * The hand-off keys of new chats whose first send is still in flight in this running client
 * ([NewChatHandOff] adds its key and drops it on release). A saved send whose key is listed here
 * is still going, and is not put back into a reopened chat's composer.
 */
object PendingHandOffRegistry {
    val registered: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
}

/** This running client's id, made once per start: a saved send carries it, so a later start tells it was an earlier run's. */
fun currentClientId(): String = clientId

private val clientId = randomUuid()

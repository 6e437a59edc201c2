package com.bravitro.engine.client.nav

/** Nothing to do on this platform. */
suspend fun NavIntent.ComposeRequest.acknowledge() {
}

package com.bravitro.engine.client.nav

/** Nothing to do on this platform. */
actual suspend fun NewEntrySubmit.acknowledge() {
}

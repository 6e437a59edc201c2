/*
 * Callable wrapper; invoking it calls refresh on the held ImageGenerator.
 */
package com.bravitro.engine.client.screens

private class RefreshAction( private val generator: ImageGenerator) {
    operator fun invoke() {
        generator.refresh()
    }
}

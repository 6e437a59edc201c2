/*
 * Holds four composable lambdas. Each one calls a private composable with an empty body, so
 * passing it into a slot emits no UI.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

// Empty slot contents used by the terminal card.
internal object TerminalCardComposables {

    /**
     * Because this is a val on an object, it is created once, and every caller shares the same
     * lambda instance.
     */
    val emptyContent52: @Composable () -> Unit = { renderEmptyContent52() }

    @Composable
    private fun renderEmptyContent52() {
    }

    val emptyContent53: @Composable () -> Unit = { renderEmptyContent53() }

    @Composable
    private fun renderEmptyContent53() {
    }

    val emptyContent55: @Composable () -> Unit = { renderEmptyContent55() }

    @Composable
    private fun renderEmptyContent55() {
    }

    val emptyContent83: @Composable () -> Unit = { renderEmptyContent83() }

    @Composable
    private fun renderEmptyContent83() {
    }

}

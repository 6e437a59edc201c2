/*
 * Holds four composable lambdas that emit no UI, for use where a composable slot must be filled
 * but nothing should appear.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

/**
 * Empty composable content for terminal cards.
 */
object TerminalCardComposables {

    val firstPlaceholder: @Composable () -> Unit = {}
    val secondPlaceholder: @Composable () -> Unit = {}
    val thirdPlaceholder: @Composable () -> Unit = {}
    val fourthPlaceholder: @Composable () -> Unit = {}
}

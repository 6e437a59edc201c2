package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Browser field hooks. Outside the browser target they return the modifier unchanged.

fun Modifier.browser(autoComplete: String): Modifier = this

@Composable
fun Modifier.browserSecretInput(): Modifier = this

@Composable
fun Modifier.browserUsernameInput(): Modifier = this

/** Always `false` outside the browser target. */
val isWeb: Boolean
    get() = false

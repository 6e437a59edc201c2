package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

// Browser accessibility-state hooks. Outside the browser target they return the modifier unchanged.

@Composable
fun Modifier.browserToggleState(tag: String, checked: Boolean, role: Role): Modifier = this

/**
 * The tag and text are ignored; the call costs only the evaluation of its arguments.
 */
@Composable
fun Modifier.browserValueText(tag: String, text: String): Modifier = this
